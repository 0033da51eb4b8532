/*
 * Builds the updates request as one empty element whose attributes carry the update id, the
 * sequence number and the dry-run flag.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpdateRequest extends BaseRequest {

	private int sequenceId;

	public UpdateRequest(final int sequenceId, final String updateId) {
		this.sequenceId = sequenceId;
		this.updateId = updateId;
	}

	@Override
	public void _generateXML() throws IOException
	{
		xmlWriter.writeXMLHead();

		final List<String[]> temp = new ArrayList<String[]>();
		temp.add(UPDATE_ID_ATTR());
		// The sequence number is written in decimal by Integer.toString, so a negative value keeps
		// its minus sign.
		temp.add(new String[]{ "sequence-id", Integer.toString(sequenceId) });
		temp.add(DRYRUN_ATTR());
		
		xmlWriter.writeEmptyTag("updates", temp);
	}

}
