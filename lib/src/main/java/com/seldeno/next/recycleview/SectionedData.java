/*
 * Keeps four ordered lists (header views, data items of type E, footer views and tail views) that
 * together form one flat list in that order. Each Section wraps one list and turns a flat position
 * into a local index by subtracting its offset, the summed sizes of the sections before it, so
 * resizing an earlier section shifts the positions of every later one. Section methods only change
 * the lists. Observers of this Observable learn of changes only when a notify method is called,
 * and each call sends a new event object.
 */
package com.seldeno.next.recycleview;

import com.seldeno.next.recycleview.event.DataChangedEvent;
import com.seldeno.next.recycleview.event.FooterChangedEvent;
import com.seldeno.next.recycleview.event.HeaderChangedEvent;
import com.seldeno.next.recycleview.event.LoadMoreEvent;
import com.seldeno.next.recycleview.event.LoadMoreFailedEvent;
import com.seldeno.next.recycleview.event.LoadMoreFinishedEvent;
import com.seldeno.next.recycleview.event.NoMoreEvent;
import com.seldeno.next.recycleview.event.RefreshEvent;
import com.seldeno.next.recycleview.event.TailChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

class SectionedData<E> extends Observable {
    /**
     * Each section is an inner instance that reads and writes this object's lists below.
     */
    SectionedData<E>.Section<ItemView> headerSection = new HeaderSection();
    SectionedData<E>.Section<E> dataSection = new DataSection();
    SectionedData<E>.Section<ItemView> footerSection = new FooterSection();
    SectionedData<E>.Section<ItemView> tailSection = new TailSection();
    private List<ItemView> headerItems = new ArrayList();
    private List<E> dataItems = new ArrayList();
    private List<ItemView> footerItems = new ArrayList();
    private List<ItemView> tailItems = new ArrayList();

    SectionedData() {
    }

    /**
     * Length of the combined flat list, counting all four sections.
     */
    int totalSize() {
        return this.headerItems.size() + this.dataItems.size() + this.footerItems.size() + this.tailItems.size();
    }

    /**
     * Empties the header, data and footer lists but leaves the tail list as it is, and sends no
     * notification.
     */
    void clearLists() {
        this.headerItems.clear();
        this.dataItems.clear();
        this.footerItems.clear();
    }

    /**
     * Observable.notifyObservers delivers only after setChanged, and it clears the flag again, so
     * every notify method repeats the pair.
     */
    void notifyDataChanged() {
        this.setChanged();
        this.notifyObservers(new DataChangedEvent());
    }

    void notifyHeaderChanged() {
        this.setChanged();
        this.notifyObservers(new HeaderChangedEvent());
    }

    void notifyFooterChanged() {
        this.setChanged();
        this.notifyObservers(new FooterChangedEvent());
    }

    void notifyTailChanged() {
        this.setChanged();
        this.notifyObservers(new TailChangedEvent());
    }

    void notifyLoadMore() {
        this.setChanged();
        this.notifyObservers(new LoadMoreEvent());
    }

    void notifyLoadMoreFinished() {
        this.setChanged();
        this.notifyObservers(new LoadMoreFinishedEvent());
    }

    void notifyLoadMoreFailed() {
        this.setChanged();
        this.notifyObservers(new LoadMoreFailedEvent());
    }

    void notifyNoMore() {
        this.setChanged();
        this.notifyObservers(new NoMoreEvent());
    }

    void notifyRefresh() {
        this.setChanged();
        this.notifyObservers(new RefreshEvent());
    }

    /**
     * Subclasses implement the abstract operations on local indices; the final methods take flat
     * positions, check them and convert them by subtracting getOffset.
     */
    abstract class Section<T> {
        Section() {
        }

        abstract int size();

        abstract T getItemAt(int index);

        abstract void insertAt(int index, T item);

        abstract void insertAllAt(int index, List<? extends T> items);

        abstract void append(T item);

        abstract void appendAll(List<? extends T> items);

        abstract void clear();

        abstract void removeAt(int index);

        abstract void setAt(int index, T item);

        abstract List<T> getList();

        // Position of this section's first item within the combined list
        abstract int getOffset();

        /**
         * The position must already hold an item of this section, and the new item goes before it.
         * With 2 headers and 3 data items, insertItem(3, x) on the data section inserts at local
         * index 1. An empty section never passes the check.
         */
        final void insertItem(int position, T item) {
            if (!this.isValidPosition(position)) {
                throw new IndexOutOfBoundsException("Insert error,  insert position");
            } else {
                this.insertAt(position - this.getOffset(), item);
            }
        }

        final void insertItems(int position, List<? extends T> items) {
            if (!this.isValidPosition(position)) {
                throw new IndexOutOfBoundsException("Insert error, check your insert position");
            } else {
                this.insertAllAt(position - this.getOffset(), items);
            }
        }

        // Inserts after the given position
        final void addItem(int position, T item) {
            if (!this.isValidPosition(position)) {
                throw new IndexOutOfBoundsException("Insert error, check your insert position");
            } else {
                // Converts to the local index just past the item. With 2 headers and 3 data items,
                // addItem(4, x) gives 4 - 2 + 1 = 3, which equals size, so the item is appended.
                position = position - this.getOffset() + 1;
                if (position == this.size()) {
                    this.append(item);
                } else {
                    this.insertAt(position, item);
                }

            }
        }

        /**
         * Same placement as addItem, for a list; returns true whenever no exception is thrown.
         */
        final boolean addItems(int position, List<? extends T> items) {
            if (!this.isValidPosition(position)) {
                throw new IndexOutOfBoundsException("Insert error, check your insert position");
            } else {
                position = position - this.getOffset() + 1;
                if (position == this.size()) {
                    this.appendAll(items);
                } else {
                    this.insertAllAt(position, items);
                }

                return true;
            }
        }

        /**
         * Only the start position is checked. Each removal shifts the rest left, so removing count
         * times at one local index takes a run: data [a, b, c, d] after 2 headers, removeRange(3,
         * 2) removes b and then c, leaving [a, d]. A count past the end of the list makes the
         * list's remove throw.
         */
        final void removeRange(int position, int count) {
            if (!this.isValidPosition(position)) {
                throw new IndexOutOfBoundsException("Remove error, check your remove position");
            } else {
                position = position - this.getOffset();

                for (int i = 0; i < count; ++i) {
                    this.removeAt(position);
                }

            }
        }

        /**
         * An invalid position raises NullPointerException here, unlike the other checked methods.
         */
        final T getItem(int position) {
            if (!this.isValidPosition(position)) {
                throw new NullPointerException();
            } else {
                return this.getItemAt(position - this.getOffset());
            }
        }

        /**
         * -1 for an empty section; otherwise the flat position of its first item.
         */
        final int getFirstPosition() {
            return this.size() == 0 ? -1 : this.getOffset();
        }

        /**
         * Valid only when the position lies in [offset, offset + size). With 2 headers and 3 data
         * items, the data section accepts 2 to 4.
         */
        final boolean isValidPosition(int position) {
            return position >= 0 && this.size() > 0 && position - this.getOffset() < this.size() && position - this.getOffset() >= 0;
        }

        final void setItem(int position, T item) {
            if (!this.isValidPosition(position)) {
                throw new IndexOutOfBoundsException("Set error, check your set position");
            } else {
                this.setAt(position - this.getOffset(), item);
            }
        }

        final void removeItem(int position) {
            if (!this.isValidPosition(position)) {
                throw new IndexOutOfBoundsException("Remove error, check your remove position");
            } else {
                this.removeAt(position - this.getOffset());
            }
        }

        /**
         * Swaps in place without a position check. The inner set writes the from item at the
         * target index and returns the old target item, which the outer set then writes at the
         * from index.
         */
        void swapItems(int fromPosition, int toPosition) {
            List<T> data = this.getList();
            int newPrePos = fromPosition - this.getOffset();
            int newTarPos = toPosition - this.getOffset();
            data.set(newPrePos, data.set(newTarPos, data.get(newPrePos)));
        }
    }

    /**
     * Header items start the flat list, so the offset is always 0.
     */
    private class HeaderSection extends SectionedData<E>.Section<ItemView> {
        private HeaderSection() {
            super();
        }

        @Override
        ItemView getItemAt(int index) {
            return this.getHeaderItem(index);
        }

        @Override
        int size() {
            return SectionedData.this.headerItems.size();
        }

        @Override
        void clear() {
            SectionedData.this.headerItems.clear();
        }

        /**
         * Returns the live list rather than a copy; swapItems edits the section through it.
         */
        @Override
        List<ItemView> getList() {
            return SectionedData.this.headerItems;
        }

        @Override
        void append(ItemView item) {
            SectionedData.this.headerItems.add(item);
        }

        @Override
        void appendAll(List<? extends ItemView> items) {
            SectionedData.this.headerItems.addAll(items);
        }

        @Override
        int getOffset() {
            return 0;
        }

        @Override
        void insertAt(int index, ItemView item) {
            SectionedData.this.headerItems.add(index, item);
        }

        @Override
        void insertAllAt(int index, List<? extends ItemView> items) {
            SectionedData.this.headerItems.addAll(index, items);
        }

        ItemView getHeaderItem(int index) {
            return SectionedData.this.headerItems.get(index);
        }

        @Override
        void setAt(int index, ItemView item) {
            SectionedData.this.headerItems.set(index, item);
        }

        @Override
        void removeAt(int index) {
            SectionedData.this.headerItems.remove(index);
        }
    }

    private class DataSection extends SectionedData<E>.Section<E> {
        private DataSection() {
            super();
        }

        @Override
        int size() {
            return SectionedData.this.dataItems.size();
        }

        @Override
        void clear() {
            SectionedData.this.dataItems.clear();
        }

        @Override
        void append(E item) {
            SectionedData.this.dataItems.add(item);
        }

        @Override
        void appendAll(List<? extends E> items) {
            SectionedData.this.dataItems.addAll(items);
        }

        @Override
        List<E> getList() {
            return SectionedData.this.dataItems;
        }

        /**
         * Data follows the headers, so its offset is the header count.
         */
        @Override
        int getOffset() {
            return SectionedData.this.headerSection.size();
        }

        @Override
        void insertAt(int index, E item) {
            SectionedData.this.dataItems.add(index, item);
        }

        @Override
        void insertAllAt(int index, List<? extends E> items) {
            SectionedData.this.dataItems.addAll(index, items);
        }

        @Override
        E getItemAt(int index) {
            return SectionedData.this.dataItems.get(index);
        }

        @Override
        void setAt(int index, E item) {
            SectionedData.this.dataItems.set(index, item);
        }

        @Override
        void removeAt(int index) {
            SectionedData.this.dataItems.remove(index);
        }
    }

    private class FooterSection extends SectionedData<E>.Section<ItemView> {
        private FooterSection() {
            super();
        }

        @Override
        ItemView getItemAt(int index) {
            return this.getFooterItem(index);
        }

        @Override
        int size() {
            return SectionedData.this.footerItems.size();
        }

        @Override
        void clear() {
            SectionedData.this.footerItems.clear();
        }

        @Override
        List<ItemView> getList() {
            return SectionedData.this.footerItems;
        }

        @Override
        void append(ItemView item) {
            SectionedData.this.footerItems.add(item);
        }

        @Override
        void appendAll(List<? extends ItemView> items) {
            SectionedData.this.footerItems.addAll(items);
        }

        /**
         * Footer offset is headers plus data: 2 headers and 3 data items put the first footer at
         * 5.
         */
        @Override
        int getOffset() {
            return SectionedData.this.headerSection.size() + SectionedData.this.dataSection.size();
        }

        @Override
        void insertAt(int index, ItemView item) {
            SectionedData.this.footerItems.add(index, item);
        }

        @Override
        void insertAllAt(int index, List<? extends ItemView> items) {
            SectionedData.this.footerItems.addAll(index, items);
        }

        ItemView getFooterItem(int index) {
            return SectionedData.this.footerItems.get(index);
        }

        @Override
        void setAt(int index, ItemView item) {
            SectionedData.this.footerItems.set(index, item);
        }

        @Override
        void removeAt(int index) {
            SectionedData.this.footerItems.remove(index);
        }
    }

    private class TailSection extends SectionedData<E>.Section<ItemView> {
        private TailSection() {
            super();
        }

        @Override
        ItemView getItemAt(int index) {
            return this.getTailItem(index);
        }

        @Override
        int size() {
            return SectionedData.this.tailItems.size();
        }

        @Override
        void clear() {
            SectionedData.this.tailItems.clear();
        }

        @Override
        List<ItemView> getList() {
            return SectionedData.this.tailItems;
        }

        @Override
        void append(ItemView item) {
            SectionedData.this.tailItems.add(item);
        }

        @Override
        void appendAll(List<? extends ItemView> items) {
            SectionedData.this.tailItems.addAll(items);
        }

        /**
         * Tail offset sums the three earlier sections: sizes 2, 3 and 1 put the first tail item at
         * 6.
         */
        @Override
        int getOffset() {
            return SectionedData.this.headerSection.size() + SectionedData.this.dataSection.size() + SectionedData.this.footerSection.size();
        }

        @Override
        void insertAt(int index, ItemView item) {
            SectionedData.this.tailItems.add(index, item);
        }

        @Override
        void insertAllAt(int index, List<? extends ItemView> items) {
            SectionedData.this.tailItems.addAll(index, items);
        }

        ItemView getTailItem(int index) {
            return SectionedData.this.tailItems.get(index);
        }

        @Override
        void setAt(int index, ItemView item) {
            SectionedData.this.tailItems.set(index, item);
        }

        @Override
        void removeAt(int index) {
            SectionedData.this.tailItems.remove(index);
        }
    }
}
