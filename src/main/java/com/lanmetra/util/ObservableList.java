package com.lanmetra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * List that notifies observers after every changing call. Reads, iterators and subList go straight
 * to the backing list and notify nobody.
 */
@SuppressWarnings("unchecked")
public class ObservableList<E> extends Observable implements List<E> {
    List items = new ArrayList();

    @Override
    public void add(int i, Object obj) {
        this.items.add(i, obj);
        setChanged();
        notifyObservers();
    }

    /**
     * notifyObservers is always called, but observers hear only when setChanged ran; a false
     * result notifies no one.
     */
    @Override
    public boolean add(Object obj) {
        boolean add = this.items.add(obj);
        if (add) {
            setChanged();
        }
        notifyObservers();
        return add;
    }

    @Override
    public boolean addAll(int i, Collection collection) {
        boolean addAll = this.items.addAll(i, collection);
        if (addAll) {
            setChanged();
        }
        notifyObservers();
        return addAll;
    }

    @Override
    public boolean addAll(Collection collection) {
        boolean addAll = this.items.addAll(collection);
        if (addAll) {
            setChanged();
        }
        notifyObservers();
        return addAll;
    }

    /**
     * Marks a change even when the list was already empty.
     */
    @Override
    public void clear() {
        this.items.clear();
        setChanged();
        notifyObservers();
    }

    @Override
    public boolean contains(Object obj) {
        return this.items.contains(obj);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return this.items.containsAll(collection);
    }

    /**
     * Compares with the backing list, so this equals any List with the same elements.
     */
    @Override
    public boolean equals(Object obj) {
        return this.items.equals(obj);
    }

    @Override
    public E get(int i) {
        return (E) this.items.get(i);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public int indexOf(Object obj) {
        return this.items.indexOf(obj);
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }

    @Override
    public int lastIndexOf(Object obj) {
        return this.items.lastIndexOf(obj);
    }

    @Override
    public ListIterator listIterator() {
        return this.items.listIterator();
    }

    @Override
    public ListIterator listIterator(int i) {
        return this.items.listIterator(i);
    }

    @Override
    public boolean remove(Object obj) {
        boolean remove = this.items.remove(obj);
        if (remove) {
            setChanged();
        }
        notifyObservers();
        return remove;
    }

    @Override
    public E remove(int i) {
        // Indexed remove and set always mark a change, because they throw rather than return
        // false.
        Object remove = this.items.remove(i);
        setChanged();
        notifyObservers();
        return (E) remove;
    }

    @Override
    public boolean removeAll(Collection collection) {
        boolean removeAll = this.items.removeAll(collection);
        if (removeAll) {
            setChanged();
        }
        notifyObservers();
        return removeAll;
    }

    @Override
    public boolean retainAll(Collection collection) {
        boolean retainAll = this.items.retainAll(collection);
        if (retainAll) {
            setChanged();
        }
        notifyObservers();
        return retainAll;
    }

    @Override
    public E set(int i, Object obj) {
        Object previous = this.items.set(i, obj);
        setChanged();
        notifyObservers();
        return (E) previous;
    }

    @Override
    public int size() {
        return this.items.size();
    }

    /**
     * Changes made through this view bypass notification.
     */
    @Override
    public List subList(int fromIndex, int toIndex) {
        return this.items.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return this.items.toArray();
    }

    @Override
    public Object[] toArray(Object[] objArr) {
        return this.items.toArray(objArr);
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
