/*
 * Builds vcards from the three info records, turning each user, public service or group into the
 * matching VcardBase subclass and VcardType. Values are copied field by field, and a status of 3
 * swaps in a fixed placeholder name for users and groups. Users also take extra fields from an
 * optional JSON extension.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONObject;

public class VcardFactory {

  public static VcardBase buildUser(UInfoItem uInfoItem) {
    UserVcard vcard = new UserVcard(uInfoItem.uid, VcardType.UTYPE);
    vcard.setName(uInfoItem.nick);

    if (uInfoItem.status == 3) {
      vcard.setName("无效用户");
    }

    // A non-empty "mobile2" may replace the mobile below; the flags hold the user's company.
    vcard.setJobTitle(uInfoItem.mobile);
    vcard.setFlags(uInfoItem.cid);
    vcard.setEmail(uInfoItem.avatar);
    vcard.setPhone(uInfoItem.avatarBig);
    vcard.setRemark(uInfoItem.address);
    vcard.setUpdateTime(uInfoItem.stamp);
    vcard.setType(uInfoItem.sex);
    // Only a user whose flags equal 1 gets the passport as subtitle; everyone else keeps a null
    // subtitle.
    if (vcard.getFlags() == 1) {
      vcard.setSubtitle(uInfoItem.passport);
    }

    // Base status first; a "status" key in the extension overrides it below.
    vcard.setStatus(uInfoItem.status);

    // Keys are read in order, and any exception, such as a non-numeric "access", ends parsing at
    // that point. Fields already set are kept and the later keys are skipped.
    try {
      final String extension = uInfoItem.jsonExt;
      if (extension != null) {
        final JSONObject extraJson = new JSONObject(extension);
        if (extraJson.has("status")) {
          vcard.setStatus(extraJson.getInt("status"));
        }
        if (extraJson.has("desc")) {
          // The description may hold HTML, so Html.fromHtml reduces it to plain text before it is
          // stored.
          vcard.setAddress(Html.fromHtml(extraJson.getString("desc")).toString());
        }
        if (extraJson.has("access")) {
          vcard.setLevel(extraJson.getInt("access"));
        }
        if (extraJson.has("orgId")) {
          vcard.setNickname(extraJson.getString("orgId"));
        }
        if (extraJson.has("mobile2")) {
          final String mobile = extraJson.getString("mobile2");
          if (!TextUtils.isEmpty(mobile)) {
            vcard.setJobTitle(mobile);
          }
        }
        if (extraJson.has("org")) {
          vcard.setDepartment(extraJson.getString("org"));
        }
        if (extraJson.has("position")) {
          vcard.setOrgId(extraJson.getString("position"));
        }
        if (extraJson.has("extension")) {
          vcard.setExtension(extraJson.getString("extension"));
        }
        if (extraJson.has("leaderUid")) {
          vcard.setCreateTime(extraJson.getLong("leaderUid"));
        }
      }
    } catch (Exception e) {
    }
    // Runs after the extension, so a mobile2 value is covered too: "86-100" becomes "+86-100", and
    // a value that already starts with "+" is left alone.
    if (vcard.getJobTitle() != null && vcard.getJobTitle().startsWith("86-")) {
      vcard.setJobTitle("+"+vcard.getJobTitle());
    }


    return vcard;
  }

  public static VcardBase buildService(PubInfoItem pubInfoItem) {
    PublicServiceVcard vcard = new PublicServiceVcard(pubInfoItem.pubId, VcardType.PSTYPE);

    vcard.setName(pubInfoItem.name);
    vcard.setPhone(pubInfoItem.bigAvatarUrl);
    vcard.setEmail(pubInfoItem.avatarUrl);
    vcard.setNote(pubInfoItem.description);
    vcard.setSubtitle(pubInfoItem.passport);
    // The uts value goes into the service vcard's own id field, separate from the VcardId built
    // from pubId.
    vcard.setId(pubInfoItem.uts);
    vcard.setStatus(pubInfoItem.status);
    vcard.setFlags(pubInfoItem.sortOrder);

    // Type values other than 1, 2 and 3 leave the source type null.
    if (pubInfoItem.type == 1) {
      vcard.setType(VcardSource.SYSTEM);
    } else if (pubInfoItem.type == 2) {
      vcard.setType(VcardSource.SUBSCRITION);
    } else if (pubInfoItem.type == 3) {
      vcard.setType(VcardSource.CUSTOMER);
    }

    return vcard;
  }

  public static VcardBase buildGroup(GroupInfoItem groupInfoItem) {
    GroupVcard vcard = new GroupVcard(groupInfoItem.gid, VcardType.GTYPE);
    vcard.setName(groupInfoItem.name);
    if (groupInfoItem.status == 3) {
      vcard.setName("此群已解散");
    }
    vcard.setFlags(groupInfoItem.cid);
    vcard.setEmail(groupInfoItem.avatarUrl);
    vcard.setNote(groupInfoItem.info);
    // The uts value is stored as groupId, while the VcardId uses the gid.
    vcard.setGroupId(groupInfoItem.uts);
    vcard.setStatus(groupInfoItem.status);

    return vcard;
  }

}
