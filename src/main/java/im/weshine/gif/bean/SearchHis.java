/*
 * Bounded history list kept most recent first: put moves a value to the front, drops an earlier
 * equal entry and trims the list back to max.
 */
package im.weshine.gif.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchHis<T> implements Serializable {
    private List<T> values = new ArrayList<>();
    private int max;

    public SearchHis(int max){
        this.max = max;
    }
    /**
     * Copies at most the first max entries of the given list; a null list gives an empty history.
     */
    public SearchHis(int max, List<T> values){
        this.max = max;
        if(values != null) {
            if (values.size() <= this.max) {
                this.values.addAll(values);
            } else {
                this.values.addAll(values.subList(0, this.max));
            }
        }
    }

    /**
     * Puts the first min(size, max) values from last to first, so they end up at the front in
     * their original order. For example, [a, b, c] with max 2 puts b and then a, giving [a, b].
     */
    public void putAll(List<T> values) {
        int len = values.size() < max ? values.size() : max;
        for(int i=len-1; i>=0; i--)
            put(values.get(i));
    }

    public int size(){
        return values.size();
    }

    public void put(T value) {
        if (value != null) {
            for (T item : values) {
                if (value.equals(item)) {
                    values.remove(item);
                    break;
                }
            }

            values.add(0, value);
            if (values.size() > max) {
                values.remove(max);
            }
        }
    }

    public List<T> get(){
        return values;
    }

    public T get(int index){
        return values.size() <= index ? null : values.get(index);
    }

    public void remove(int i){
        if(i < values.size()){
            values.remove(i);
        }
    }

    public void clear(){
        values.clear();
    }
}
