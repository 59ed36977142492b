/*
 * Serializable service-account record whose numeric status is mapped to and from
 * ServiceAuthStatus; type tells an h5 entry from a native one.
 */
package unnamed;

import java.io.Serializable;

public class ServiceAccount implements Serializable {
    public static final String NUMBER = "num";
    public static final String ELIM_CLICK ="click";
    public static final String POINIT ="point";
    public static final int TYPE_NEW = 1;

    public String account; //账号用户名
    public String name;
    public String icon;
    public String org;// organization
    public String type;
    public int status; //账号状态：0在审批中，-1已开通，-2添加，-3已拒绝
    public int id;
    public String description;
    public String uri;
    public int priority;

    /**
     * Only -1, -2 and -3 have their own states; 0 and every other value read as AUTHORITYING.
     */
    public ServiceAuthStatus getAuthStatus() {
        if (status == -2) {
            return ServiceAuthStatus.ADD;
        }
        else if (status == -1) {
            return ServiceAuthStatus.OPEN;
        }
        else if (status == -3) {
            return ServiceAuthStatus.REJECTED;
        }
        else {
            return ServiceAuthStatus.AUTHORITYING;
        }
    }

    /**
     * Inverse of getAuthStatus; null or any unlisted state leaves status unchanged.
     */
    public void setAuthStatus(ServiceAuthStatus authStatus) {
        if (authStatus == ServiceAuthStatus.ADD) {
            this.status = -2;
        }
        else if (authStatus == ServiceAuthStatus.AUTHORITYING) {
            this.status = 0;
        }
        else if (authStatus == ServiceAuthStatus.OPEN) {
            this.status = -1;
        }
        else if (authStatus == ServiceAuthStatus.REJECTED) {
            this.status = -3;
        }
    }

    public boolean isH5() {
    	// Putting the constant first makes a null type return false instead of throwing.
    	return "h5".equals(type);
    }
    
    public boolean isNative() {
    	return "native".equals(type);
    }
}
