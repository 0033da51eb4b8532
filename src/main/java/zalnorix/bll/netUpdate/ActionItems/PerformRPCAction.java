/*
 * Represents the perform-rpc action item, whose own step succeeds at once in any run and changes
 * no state.
 */
package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;

//NetUpdate perform-rpc action item. Its work is its rpc children, which ActionItem.perform runs.
public class PerformRPCAction extends DataObjectActionItem {

	public PerformRPCAction(Attributes attr) {
		super(attr, "perform-rpc");
	}

	@Override
	public boolean doPerform() {
		return true;
	}
}
