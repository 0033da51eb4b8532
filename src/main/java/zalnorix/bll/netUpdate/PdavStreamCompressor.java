package zalnorix.bll.netUpdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipException;
import java.util.zip.GZIPOutputStream;

/**
 * PdavStreamCompressor class compress input stream
 * information to format of output stream
 */
public class PdavStreamCompressor {
	
	private OutputStream out;
	private InputStream in; 
	
	/**
	 * constructor for set source for compression and destination
	 * @param source - source for compression
	 * @param destination - destination of compression
	 */
	public PdavStreamCompressor(InputStream source, OutputStream destination) {
		out = destination;
		in=source;
	}
	/**
	 * compress source to destination
	 * @return true if compress is finished
	 * @throws IOException
	 * @throws ZipException
	 */
	public boolean compress() throws IOException, ZipException {
		GZIPOutputStream zos = new GZIPOutputStream(out);
		byte[] buffer=new byte[4096];
		int bytesRead;
		
		// Copies the whole source in 4096-byte blocks until read returns -1.
		while((bytesRead = in.read(buffer))!=-1){
			zos.write(buffer, 0, bytesRead);	
		}
		// Closing the gzip stream also closes the destination stream. The source stream is left
		// open for the caller.
		zos.close();
		// Always true. Failures surface only as exceptions.
		return true;
	}

}
