/*
 * Intrusive doubly linked list in which callers hold Node objects that carry their own prev, next
 * and inList fields. Because of this, append and remove work in constant time on a given node,
 * with no search. The list itself keeps only head, tail and size.
 */
package com.taldevio.media;

/**
 * Подразумевается, что у каждого объекта в списке есть ссылки на на предыдущий и следующий элементы.
 */
public final class DoublyLinkedList<E> {

    static public final class Node<E> {
        public Node<E> prev = null;
        public Node<E> next = null;
        public boolean inList = false;
        public final E value;
        Node(E value) {
            this.value = value;
        }
    }

    private int size = 0;
    private Node<E> head;
    private Node<E> tail;

    /**
     * Expects a node whose next is null, as a newly built Node's is; append does not clear it.
     */
    public void append(Node<E> node) {
        if (tail != null) {
            tail.next = node;
            node.prev = tail;
        } else {
            head = node;
        }
        tail = node;
        node.inList = true;
        ++size;
    }

    /**
     * @return следующий элемент
     */
    public Node<E> remove(Node<E> node) {
        // Precondition: node is in this list. A missing neighbour means the node was the head or
        // the tail, so that end pointer moves instead.
        Node<E> prev = node.prev;
        Node<E> next = node.next;
        if (next != null) {
            next.prev = prev;
            node.next = null;
        } else {
            tail = prev;
        }
        if (prev != null) {
            prev.next = next;
            node.prev = null;
        } else {
            head = next;
        }
        node.inList = false;
        --size;
        if (size < 0) {
            size = 0;
        }
        return next;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    public void clear() {
        head = null;
        tail = null;
        size = 0;
    }

    public Node<E> getHead() {
        return head;
    }
}
