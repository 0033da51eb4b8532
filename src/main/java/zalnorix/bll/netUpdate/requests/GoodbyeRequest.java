/*
 * Builds the goodbye message that closes an update session, carrying the update id, the dry-run
 * attribute and, when a log file was given, the log itself. The two-argument constructor also
 * reserves a temporary .xml path so xmlPath() can write the message to disk.
 */
package zalnorix.bll.netUpdate.requests;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.netUpdate.PdavStreamCompressor;
import zalnorix.bll.netUpdate.UpdateEnvironment;

public class GoodbyeRequest extends BaseRequest
{
	private String logFile;

	/**
	 * Without a log file xmlPath stays null, so only xmlData() produces output for this request.
	 */
	public GoodbyeRequest(final String updateId)
	{
		this.updateId = updateId;
	}

	public GoodbyeRequest(final String id, final String logFile)
	{
		this.updateId = id;
		this.logFile = logFile;

		// Initilize the Temporary path.
		xmlPath = UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension("xml");
	}

	/**
	 * Writes a log element with the compressed log in base64. On any failure it writes a plain-text log
	 * element with a fixed message instead, so goodbye still closes normally.
	 */
	private void updateLog()
	{
		System.out.println("From updateLog");

		try
		{
			// tmp receives the compressed log and tmp2 its base64 encoding; each is deleted once
			// its content has been consumed.
			final String tmp = UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension("gz.base64");
			final String tmp2 = UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension("gz");

			InputStream in = new FileInputStream(logFile);
			OutputStream out = new FileOutputStream(tmp);


			PdavStreamCompressor pdav = new PdavStreamCompressor(in, out);
			// A false result from the compressor is turned into an exception so that the fallback
			// log element is written instead.
			if (!pdav.compress())
				throw new Exception();

			in.close();
			out.close();

			in = new FileInputStream(tmp);
			out = new Base64OutputStream(new FileOutputStream(tmp2), Base64.DEFAULT);

			final byte[] gz = new byte[1024];
			int read;
			while ((read = in.read(gz)) != -1)
				out.write(gz, 0, read);
			in.close();
			out.close();

			// Remove the compressed file
			new File(tmp).delete();

			in = new FileInputStream(tmp2);

			// The base64 text is copied into the element in 1024-byte chunks; turning each chunk
			// into a String cannot split a character, because base64 output is plain ASCII.
			xmlWriter.writeStartTag("log", new String[] { "content-type", "application/gzip" });
			xmlWriter.writeString("\n");

			final byte[] b = new byte[1024];
			int length;
			while ((length = in.read(b)) != -1)
			{
				xmlWriter.writeString(new String(b, 0, length));
			}

			xmlWriter.writeCloseTag("log");

			new File(tmp2).delete();

		}
		catch (final Exception e)
		{
			try
			{
				xmlWriter.writeStartTag("log", new String[] { "content-type", "texp/plain" });
				xmlWriter.writeString("Failed to compress and encode the log");
				xmlWriter.writeCloseTag("log");
			}
			catch (final IOException e1)
			{
			}
		}

	}

	@Override
	public void _generateXML() throws IOException
	{
		xmlWriter.writeXMLHead();
		final List<String[]> temp = new ArrayList<String[]>();
		temp.add(UPDATE_ID_ATTR());
		temp.add(DRYRUN_ATTR());
		xmlWriter.writeStartTag("goodbye", temp);

		// The log element nests inside goodbye, so it must be written between the start and close
		// tags.
		if (logFile != null)
			updateLog();

		xmlWriter.writeCloseTag("goodbye");
	}

}
