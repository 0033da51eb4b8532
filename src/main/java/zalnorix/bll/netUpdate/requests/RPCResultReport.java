/*
 * Renders the outcome of one RPC item as an rpc-result element keyed by the item's uuid and its
 * integer result code.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.netUpdate.ActionItems.RPCItem;

public class RPCResultReport extends BaseRequest
{
	private RPCItem item;
	
	public RPCResultReport(RPCItem i)
	{
		item=i;
	}
	
	@Override
	public void _generateXML() throws IOException
	{
		List<String[]> temp = new ArrayList<String[]>();
		temp.add(new String[]{"uuid",item.uuid});
		temp.add(new String[]{"result-code",Integer.toString(item.result)});
		// No XML head is written here, so the output is a bare element.
		xmlWriter.writeStartTag("rpc-result", temp);
		
		if(item.resultData!=null && item.resultData.length>0)
		{
			xmlWriter.writeStartTag("result-data");
			xmlWriter.writeCloseTag("result-data");
		}
		xmlWriter.writeCloseTag("rpc-result");
	}
	
}
