package unnamed;

/**
 * One int count; zero until assigned, with no bounds enforced.
 */
public class DeleteMicroAppRequest {
    public int count;
}
