package unnamed;

class NodeInfoApi19Impl
extends NodeInfoApi18Impl {

    public void setCollectionInfo(Object node, Object info) {
        AccessibilityNodeCompat2.setCollectionInfo2(node, info);
    }

    @Override
    public Object obtainCollectionInfo(int first, int second, boolean flag, int mode) {
        return AccessibilityNodeCompat2.obtainCollectionInfo(first, second, flag, mode);
    }

    // the last flag is not forwarded
    @Override
    public Object obtainCollectionItemInfo(int first, int second, int third, int fourth, boolean flag, boolean ignoredFlag) {
        return AccessibilityNodeCompat2.obtainCollectionItemInfo(first, second, third, fourth, flag);
    }

    public void setCollectionItemInfo(Object node, Object info) {
        AccessibilityNodeCompat2.setCollectionItemInfo2(node, info);
    }
}
