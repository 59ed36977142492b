package unnamed;

/**
 * Posted when the web page's screen resumes.
 */
public class ResumeEvent {
}
