package unnamed;

class ToStringAdapter extends BaseAdapter2
{
    @Override
    public String stringify(final Object o) {
        return ObjectFormatter.format(o);
    }
}
