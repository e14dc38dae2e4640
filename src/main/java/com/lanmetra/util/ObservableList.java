/*
 * Wraps an ArrayList as a List that notifies java.util.Observable observers, with no argument,
 * after mutating calls. Read methods delegate straight to the inner list. Boolean mutators mark
 * the list changed only when the inner list reports a change, while index-based add, remove, set
 * and clear always mark it. Observable delivers only when that flag is set. Edits made through
 * iterator, listIterator or subList reach the inner list with no notification.
 */
package com.lanmetra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

@SuppressWarnings("unchecked")
public class ObservableList<E> extends Observable implements List<E> {
    /**
     * Backing store: every element lives here, and all reads and writes go through it.
     */
    List items = new ArrayList();

    @Override
    public void add(int index, Object obj) {
        this.items.add(index, obj);
        // setChanged must come first, because Observable.notifyObservers skips observers unless
        // the changed flag is set.
        setChanged();
        notifyObservers();
    }

    @Override
    public boolean add(Object obj) {
        boolean changed = this.items.add(obj);
        if (changed) {
            setChanged();
        }
        // When nothing was added, notifyObservers still runs but reaches no observers, because the
        // flag stays clear.
        notifyObservers();
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        boolean changed = this.items.addAll(index, collection);
        if (changed) {
            setChanged();
        }
        notifyObservers();
        return changed;
    }

    @Override
    public boolean addAll(Collection collection) {
        boolean changed = this.items.addAll(collection);
        if (changed) {
            setChanged();
        }
        notifyObservers();
        return changed;
    }

    @Override
    public void clear() {
        // Notifies even when the list was already empty.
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

    @Override
    public boolean equals(Object obj) {
        // Compares the inner list with obj, so this list equals a plain List with the same
        // elements in order, and hashCode matches that.
        return this.items.equals(obj);
    }

    @Override
    public E get(int index) {
        return (E) this.items.get(index);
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
        // Removals through this iterator change the list without telling observers.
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
    public ListIterator listIterator(int index) {
        return this.items.listIterator(index);
    }

    @Override
    public boolean remove(Object obj) {
        boolean changed = this.items.remove(obj);
        if (changed) {
            setChanged();
        }
        notifyObservers();
        return changed;
    }

    @Override
    public E remove(int index) {
        Object removed = this.items.remove(index);
        // If the index is out of range, ArrayList throws before this line, so observers are not
        // notified.
        setChanged();
        notifyObservers();
        return (E) removed;
    }

    @Override
    public boolean removeAll(Collection collection) {
        boolean changed = this.items.removeAll(collection);
        if (changed) {
            setChanged();
        }
        notifyObservers();
        return changed;
    }

    @Override
    public boolean retainAll(Collection collection) {
        boolean changed = this.items.retainAll(collection);
        if (changed) {
            setChanged();
        }
        notifyObservers();
        return changed;
    }

    @Override
    public E set(int index, Object obj) {
        Object previous = this.items.set(index, obj);
        setChanged();
        notifyObservers();
        return (E) previous;
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        // The view is backed by the inner list, so structural changes made through it are not
        // observed.
        return this.items.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return this.items.toArray();
    }

    @Override
    public Object[] toArray(Object[] array) {
        return this.items.toArray(array);
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
