package com.free.vpn.view;

public class IdKey {
    private int code;
    private String label ;
    private boolean ready = false;

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only code decides equality; keys with equal codes but different labels or ready flags are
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
     * Leaves code 0 and label null; the only way to get ready set to true.
     */
    public IdKey(){
        ready = true;
    }
}
