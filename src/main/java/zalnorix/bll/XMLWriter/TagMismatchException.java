package zalnorix.bll.XMLWriter;

/**
 * @brief Class describe possible error of XMLWriter's stack of open tags
 */
public class TagMismatchException extends RuntimeException {

}
