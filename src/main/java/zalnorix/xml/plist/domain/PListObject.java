package zalnorix.xml.plist.domain;

/**
 * Base type of every value a plist holds. Callers test the concrete type with instanceof and
 * cast, e.g. to {@link Dict} or {@link String}.
 */
public abstract class PListObject {
}
