package unnamed;

/**
 * Types that a push packet carries; ReportMatcher accepts only reports of type REPORT.
 */
public class PacketTypes {
    public static final String REPORT = "report";
}
