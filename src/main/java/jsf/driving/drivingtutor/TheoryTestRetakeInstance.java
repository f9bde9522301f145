/*
 * Collects the question indexes that fall in one theory section, with the section's display name,
 * and joins them into the "#"-separated string that a retake receives as its custom questions.
 */
package jsf.driving.drivingtutor;

import java.util.List;

class TheoryTestRetakeInstance {

    String name;
    List<Integer> indexes;
    int sectionIndex;

    public TheoryTestRetakeInstance(String name, int sectionIndex, List<Integer> indexes) {
        this.name = name;
        this.sectionIndex = sectionIndex;
        // The given list is kept by reference, so addIndex also changes the caller's list.
        this.indexes = indexes;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public int getSize() {
        return indexes.size();
    }

    public void addIndex(int index) {
        indexes.add(index);
    }

    /**
     * Joins in insertion order with no trailing separator: [3, 7] gives "3#7", and an empty list
     * gives "".
     */
    public String returnPassingString() {
        String returner = "";
        for (int i = 0; i < indexes.size(); i++) {
            if (i != indexes.size() - 1) {
                returner += String.valueOf(indexes.get(i)) + "#";
            } else {
                returner += String.valueOf(indexes.get(i));
            }
        }
        return returner;
    }

    public String getName() {
        return name;
    }
}
