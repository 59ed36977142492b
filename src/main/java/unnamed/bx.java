package unnamed;

/**
 * Each override forwards its arguments unchanged to the static ci method with the same parameter
 * list.
 */
class bx extends ce {
    bx() {
    }

    @Override
    public Object a(int id, CharSequence label) {
        return ci.a(id, label);
    }

    @Override
    public Object a(int first, int second, boolean flag, int last) {
        return ci.a(first, second, flag, last);
    }

    @Override
    public boolean a(Object target, Object item) {
        return ci.a(target, item);
    }

    @Override
    public Object a(int first, int second, int third, int fourth, boolean flag1, boolean flag2) {
        return ci.a(first, second, third, fourth, flag1, flag2);
    }
}
