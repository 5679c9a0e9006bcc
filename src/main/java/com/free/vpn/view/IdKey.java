package com.free.vpn.view;

public class IdKey {
    private int code;
    private String label ;
    private boolean divider = false;

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDivider() {
        return divider;
    }

    /**
     * Only code decides equality; keys with equal codes but different labels or divider flags are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || IdKey.class != obj.getClass())
            return false;

        return code == ((IdKey) obj).code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    public IdKey(int code, String label){
        this.code = code;
        this.label = label;
    }

    /**
     * Leaves code 0 and label null; the only way to get a divider.
     */
    public IdKey(){
        divider = true;
    }
}
