package unnamed;

/**
 * The id of the micro app to delete; zero until assigned.
 */
public class DeleteMicroAppRequest {
    public int appId;
}
