/*
 * Report kinds, stored locally as type code 1 for DAY and 2 for WEEK.
 */
package unnamed;

public enum ReportType {
    DAY, WEEK;

}
