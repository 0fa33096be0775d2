/*
 * Array-backed double-ended queue whose capacity is always a power of two (16, then doubled), so
 * indices wrap with a bitmask instead of modulo. head points at the first element and tail at the
 * free slot after the last one. head equal to tail means empty, because both add methods grow the
 * array as soon as an insertion makes them meet.
 */
package com.taldevio.media;

public final class CircularDeque<E> {
    private E[] elements;
    private int head = 0;
    private int tail = 0;

    
    @SuppressWarnings("unchecked")
    public CircularDeque() {
    	elements = (E[]) new Object[16];
    }

    /**
     * Unrolls the full ring into a doubled array in order: first the slots from head to the array
     * end, then those before head. With capacity 16 and head 10 it copies 6 and then 10 slots,
     * leaving head 0 and tail 16.
     */
    private void grow() {
        final E[] a = elements;
        final int r = a.length;
        final int head_portion = r - head;

        @SuppressWarnings("unchecked")
        E[] newArray = (E[]) new Object[r << 1];
        
        System.arraycopy(a, head, newArray, 0, head_portion);
        System.arraycopy(a, 0, newArray, head_portion, head);
        
        elements = newArray;
        head = 0;
        tail = r;
    }
    
    
    /**
     * Nulls only the occupied slots, walking from head to tail, then resets both indices.
     */
    public void clear() {
    	final E[] elementsArray = elements;
        int h = head;
        int t = tail;
        if (h != t) { 
            int mask = elementsArray.length - 1;
            do {
                elementsArray[h] = null;
                h = (h + 1) & mask;
            } while (h != t);
            head = 0;
            tail = 0;
        }
    }
    
    public void addLast(E e) {
       
        final E[] elementsArray = elements;
        elementsArray[tail] = e;
        final int mask = elementsArray.length - 1;
        if (head == (tail = (tail + 1) & mask))
            grow();
    }
    
    /**
     * On an empty deque the slot before tail is null, so null is returned and tail stays put.
     */
    public E removeLast() {
        final E[] elementsArray = elements;
        final int mask = elementsArray.length - 1;
        final int _tail = (tail - 1) & mask;
        E e = elementsArray[_tail];
        if (e == null)
            return null;
        elementsArray[_tail] = null;
        tail = _tail;
        return e;
    }
    
    public int size() {
        // Wrapped difference: with capacity 16, head 14 and tail 3 it gives (3 - 14) & 15 = 5.
        return (tail - head) & (elements.length - 1);
    }
    
    public void addFirst(E e) {

        
        final E[] elementsArray = elements;
        final int mask = elementsArray.length - 1;
        head = (head - 1) & mask;
        elementsArray[head] = e;
        if (head == tail)
            grow();
    }
    
    public E removeFirst() {
        final E[] a = elements;
        E elem = a[head];
        if (elem == null)
            return null;
        a[head] = null;
        head = (head + 1) & (a.length - 1);
        return elem;
    }
}
