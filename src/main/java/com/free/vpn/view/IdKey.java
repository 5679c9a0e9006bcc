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
        int result = code;
        result = 31 * result + label.hashCode();
        result = 31 * result + (ready ? 1 : 0);
        return result;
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
