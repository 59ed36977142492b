/*
 * Results come back as an extId plus a JSON string; onPortraitUpdated adds the avatar width and
 * height, a type and a source width.
 */
package unnamed;

/**
 * 用户信息异步操作及结果的回调接口
 */
public interface UinfoListener {

    void onStart();

    void onFail(int errorCode, String errorMessage);

    void onSuccess(String extId, String json);

    void onPortraitUpdated(String extId, String json, int avatarWidth,
                           int avatarHeight, short type, short sourceWidth);

    void onUpdate(String extId, String json);
}
