/*
 * Lets a delegate supply an RPCTarget for a given update string.
 */
package zalnorix.bll.netUpdate;

public interface UpdateEnvironmentDelegate {

	public RPCTarget newRPCTarget(String update);

}
