/*
 * Keeps objects in an array whose first size slots are live, growing it by a fixed step when full;
 * lookups and removals compare by reference and keep items contiguous.
 */
package unnamed;

/**
 * 可增长的对象列表
 */
public final class ItemList {
    /**
     * 元素数量
     */
    public int size;
    public Object[] items;
    private final int increment;

    public ItemList() {
        this(10, 5);
    }

    public ItemList(int capacity, int increment) {
        this.items = new Object[capacity];
        this.increment = increment;
    }

    public final void add(Object obj) {
        if (this.size == this.items.length) {
            // Grows by the fixed increment rather than doubling; with the defaults, capacity goes
            // 10, 15, 20.
            Object[] newItems = new Object[this.size + this.increment];
            System.arraycopy(this.items, 0, newItems, 0, this.size);
            this.items = newItems;
        }
        this.items[this.size++] = obj;
    }

    public final Object get(int index) {
        // No check against size: an index between size and capacity returns null instead of
        // throwing.
        return this.items[index];
    }

    public final void set(int index, Object obj) {
        this.items[index] = obj;
    }

    public final Object remove(int index) {
        Object obj = this.items[index];
        // Shifts size-index-1 items down one slot; e.g. size 5, index 1 moves items 2..4 to 1..3.
        System.arraycopy(this.items, index + 1, this.items, index, this.size - index - 1);
        // Clears the now-duplicated last slot so the array keeps no stale reference.
        this.items[--this.size] = null;
        return obj;
    }

    public final boolean remove(Object obj) {
        for (int i = 0; i < this.size; i++) {
            if (this.items[i] == obj) {
                this.remove(i);
                return true;
            }
        }
        return false;
    }

    public final boolean contains(Object obj) {
        for (int i = 0; i < this.size; i++) {
            if (this.items[i] == obj) {
                return true;
            }
        }
        return false;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }

    /**
     * 释放多余的容量
     */
    public final void trim() {
        if (this.size < this.items.length) {
            // Capacity becomes exactly size, so the next add always reallocates.
            Object[] newItems = new Object[this.size];
            System.arraycopy(this.items, 0, newItems, 0, this.size);
            this.items = newItems;
        }
    }

    public final Object[] toArray(Object[] array) {
        // The given array must hold at least size elements, else arraycopy throws.
        System.arraycopy(this.items, 0, array, 0, this.size);
        return array;
    }
}
