/*
 * Builds a fixed set of sample data: the constructor fills two public lists with numbered to-do
 * items and numbered function items, and the two nested item types define value equality over
 * their fields.
 */
package com.jalsalia.mp.data.bean;

import java.util.ArrayList;
import java.util.List;

public class StaffBean {

    public List<TodoItem> todoDataList = new ArrayList<>();
    public List<FuncItem> funcList = new ArrayList<>();

    public StaffBean() {
        // Runs for i from 0 to 14, so each list ends with 15 entries; for i = 3 the to-do item
        // gets id "3", a name made of a fixed prefix plus 3, and number 3.
        for (int i = 0; i < 15; i++) {
            TodoItem item = new TodoItem();
            item.itemId = i + "";
            item.itemName = "待处理事项" + i;
            item.number = i;
            todoDataList.add(item);

            FuncItem funcItem = new FuncItem();
            funcItem.itemId = i + "";
            funcItem.itemName = "XX管理" + i;
            funcList.add(funcItem);
        }
    }

    public static class TodoItem {
        public String itemId;
        public String itemName;
        public int number;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TodoItem todoItem = (TodoItem) o;

            // Checks the int number first, then itemId, then itemName, where a null name equals
            // only another null name.
            if (number != todoItem.number) {
                return false;
            }
            if (!itemId.equals(todoItem.itemId)) {
                return false;
            }
            return itemName != null ? itemName.equals(todoItem.itemName) : todoItem.itemName == null;

        }

        @Override
        public int hashCode() {
            // Combines itemId, itemName and number with the multiplier 31, the same fields equals
            // compares, so equal items hash alike.
            int result = itemId.hashCode();
            result = 31 * result + (itemName != null ? itemName.hashCode() : 0);
            result = 31 * result + number;
            return result;
        }
    }

    public static class FuncItem {
        public String itemId;
        public String itemName;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            FuncItem funcItem = (FuncItem) o;

            if (!itemId.equals(funcItem.itemId)) {
                return false;
            }
            return itemName != null ? itemName.equals(funcItem.itemName) : funcItem.itemName == null;

        }

        @Override
        public int hashCode() {
            int result = itemId.hashCode();
            result = 31 * result + (itemName != null ? itemName.hashCode() : 0);
            return result;
        }
    }
}
