/*
 * doPerform always returns true, so this step never fails and never records errors.
 */
package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;

//NetUpdate enumerate-databases action item. The device keeps no databases to report, so the
//action only completes and sends its processed or completed report.
public class EnumerateDatabaseAction extends DataObjectActionItem {

	public EnumerateDatabaseAction(Attributes attr) {
		super(attr, "enumerate-databases");
	}

	@Override
	public boolean doPerform() {
		return true;
	}
}
