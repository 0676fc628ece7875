/*
 * Lists one domain-style identifier string per school as compile-time constants; fields with and
 * without the public static final modifiers behave the same in an interface.
 */
package elearning.constants;

public interface Domain {
	String WHDX = "edu.www.whdx";
	String DZKD = "edu.www.dzkd";
	String JLDX = "edu.www.jldx";
	String XNJD = "edu.www.nec.remote";
	String XBGY = "edu.www.xbgy";
	String ZGDZ = "edu.www.zgdz";
    String SXSF = "edu.www.sxsf";
	String QSXT = "edu.www.qsxt";
	public static final String ZSDX = "edu.www.zsdx";
	public static final String JSKF = "edu.www.jskf";
}
