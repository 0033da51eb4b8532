package zalnorix.bll.netUpdate;

/**
 * interface for support RPC system
 */
public interface RPCTarget {

	/**
	 * method for override for working with RPC system
	 * @param opCode - code of operation
	 * @param reqData - request data
	 * @param respData - data from server
	 * @param err - exception in working 
	 * @return operation code
	 */
	public int performRPC(int opCode, byte[] reqData, byte[] respData, Exception err);
	
}
