package com.velvovik.library.data;

public class KeyedName{
    private int key;
    private String name;

    public KeyedName(int key,String name){
        this.name = name;
        this.key = key;
    }

    // Equal when either the names or the keys match
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyedName)) return false;

        KeyedName keyedName = (KeyedName) o;
        // False only when both differ. Two null names count as matching, e.g. (1, "a") equals (2,
        // "a") and (1, "b").
        if ((name != null ? !name.equals(keyedName.name) : keyedName.name != null) && key != keyedName.key) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Objects equal by name alone or by key alone must share a hash, so it is constant
        return 0;
    }

}
