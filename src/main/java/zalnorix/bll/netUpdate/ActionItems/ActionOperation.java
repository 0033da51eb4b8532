/*
 * Runs an action item's perform() as a Runnable and discards its boolean result.
 */
package zalnorix.bll.netUpdate.ActionItems;

//Runs an action item.
public class ActionOperation implements Runnable{
	private ActionItem item;
	
	public ActionOperation(ActionItem item){
		this.item=item;
	}

	@Override
	public void run() {
		this.item.perform();
	}
}
