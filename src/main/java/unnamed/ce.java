package unnamed;

class ce
extends cd {

    @Override
    public void b(Object node, Object info) {
        cm.a(node, info);
    }

    @Override
    public Object a(int first, int second, boolean flag, int mode) {
        return cm.a(first, second, flag, mode);
    }

    // the last flag is not forwarded
    @Override
    public Object a(int first, int second, int third, int fourth, boolean flag, boolean ignoredFlag) {
        return cm.a(first, second, third, fourth, flag);
    }

    @Override
    public void c(Object node, Object info) {
        cm.b(node, info);
    }
}
