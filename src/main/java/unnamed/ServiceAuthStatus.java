package unnamed;

public enum ServiceAuthStatus {
    /**
     * 授权状态：审批中；
     * 已开通;
     * 添加状态;
     * 被拒绝;
     */
    AUTHORITYING, OPEN, ADD, REJECTED;
}
