/*
 * Stores one row's sparse coefficients as a singly linked list threaded through three parallel
 * arrays. ID holds a variable id, VALUE its coefficient and NEXT the slot of the following entry,
 * with -1 ending the chain. Every walk starts at HEAD and stops at -1 or after size steps. TAIL
 * and FULLMODE choose where a new entry goes: slots are taken in order until the arrays fill, then
 * freed slots are reused, and the arrays double when none is free. add and put splice a new entry
 * after the last one with a smaller id, so the chain stays in ascending id order. The owner must
 * set indexedVariables before clear, getVariable or toString run.
 */
package app.constraints.solver;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.SolverVariable;

import java.util.Arrays;

/**
 * Row entries kept as a linked list over parallel arrays, ordered by variable id.
 */
public final class ArrayLinkedVariables {
    /**
     * The row handed to each variable's addToRow and removeFromRow calls.
     */
    public final SolverRow owner;
    public final Cache pool;
    // The pool's variables by id (the library keeps the pool's array private: the owner sets this).
    public SolverVariable[] indexedVariables;
    /**
     * Number of linked entries; walks use it as a second stop besides NEXT reaching -1.
     */
    public int size = 0;
    /**
     * Length of the three arrays; it doubles with them, so it runs 8, 16, 32 and so on.
     */
    public int CAPACITY = 8;
    /**
     * Variable id per slot; remove writes -1 here to mark the slot free, which is what the
     * free-slot scan in add and put looks for.
     */
    public int[] ID = new int[CAPACITY];
    /**
     * Slot of the next entry in id order, or -1 after the last entry.
     */
    public int[] NEXT = new int[CAPACITY];
    /**
     * Coefficient per slot, parallel to ID.
     */
    public float[] VALUE = new float[CAPACITY];
    /**
     * First slot of the chain, or -1 when the list is empty.
     */
    public int HEAD = -1;
    /**
     * While FULLMODE is false, the highest slot handed out so far; once it is true, the slot most
     * recently freed, which is tried first for reuse.
     */
    public int TAIL = -1;
    /**
     * Set once TAIL would pass the last index; from then on new entries reuse freed slots instead
     * of taking TAIL + 1.
     */
    public boolean FULLMODE = false;

    public ArrayLinkedVariables(SolverRow owner, Cache pool) {
        this.owner = owner;
        this.pool = pool;
    }

    /**
     * Tells each linked variable that it left the owner row, then empties the list by resetting
     * HEAD, TAIL, FULLMODE and size. The array contents stay and are overwritten as slots fill
     * again from slot 0.
     */
    public final void clear() {
        int current = this.HEAD;

        for(int counter = 0; current != -1 && counter < this.size; ++counter) {
            // Ids index straight into indexedVariables. Null entries are skipped.
            SolverVariable variable = this.indexedVariables[this.ID[current]];
            if (variable != null) {
                variable.removeFromRow(this.owner);
            }

            current = this.NEXT[current];
        }

        this.HEAD = -1;
        this.TAIL = -1;
        this.FULLMODE = false;
        this.size = 0;
    }

    public final int getSize() {
        return this.size;
    }

    /**
     * Walks from HEAD to the given position in id order, so each call costs time linear in size; a
     * negative or too-large position returns null.
     */
    public final SolverVariable getVariable(int position) {
        int current = this.HEAD;

        for(int counter = 0; current != -1 && counter < this.size; ++counter) {
            if (counter == position) {
                return this.indexedVariables[this.ID[current]];
            }

            current = this.NEXT[current];
        }

        return null;
    }

    /**
     * Same walk as getVariable; a position outside 0 to size - 1 returns 0.
     */
    public final float getValueAt(int position) {
        int current = this.HEAD;

        for(int counter = 0; current != -1 && counter < this.size; ++counter) {
            if (counter == position) {
                return this.VALUE[current];
            }

            current = this.NEXT[current];
        }

        return 0.0F;
    }

    /**
     * Matches on id along the chain, so a variable that is not in the row reads as 0, the same as
     * a zero coefficient.
     */
    public final float getVariableValue(SolverVariable variable) {
        int current = this.HEAD;

        for(int counter = 0; current != -1 && counter < this.size; ++counter) {
            if (this.ID[current] == variable.id) {
                return this.VALUE[current];
            }

            current = this.NEXT[current];
        }

        return 0.0F;
    }

    /**
     * Adds value to the variable's coefficient. A value within 0.001 of zero is ignored. A sum
     * that lands in that band is snapped to 0 and unlinked; for example, 0.5 plus -0.4995 leaves
     * 0.0005, so the entry is dropped. removeFromVariable only decides whether the variable is told
     * it left the row.
     */
    public final void add(SolverVariable variable, float value, boolean removeFromVariable) {
        // Both comparisons are false for NaN, so a NaN value also passes this test.
        if (!(value > -0.001F) || !(value < 0.001F)) {
            // An empty list always restarts at slot 0, whatever TAIL holds.
            if (this.HEAD == -1) {
                this.HEAD = 0;
                this.VALUE[this.HEAD] = value;
                this.ID[this.HEAD] = variable.id;
                this.NEXT[this.HEAD] = -1;
                variable.usageInRowCount++;
                // Joining the row increments the variable's usage count and registers the owner
                // with the variable.
                variable.addToRow(this.owner);
                ++this.size;
                if (!this.FULLMODE) {
                    ++this.TAIL;
                    if (this.TAIL >= this.ID.length) {
                        this.FULLMODE = true;
                        this.TAIL = this.ID.length - 1;
                    }
                }

            } else {
                int current = this.HEAD;
                int counter = 0;
                int previous = -1;

                // Besides finding an existing entry, this walk leaves previous at the last slot
                // with a smaller id, which is where a new entry is spliced in.
                while(current != -1 && counter < this.size) {
                    // The variable is already in the row, so its coefficient is summed in place
                    // and no second entry is made.
                    if (this.ID[current] == variable.id) {
                        float amount = this.VALUE[current];
                        amount += value;
                        if (amount > -0.001F && amount < 0.001F) {
                            amount = 0.0F;
                        }

                        this.VALUE[current] = amount;
                        // A zero sum unlinks the entry. Because ids ascend along the chain,
                        // previous is the entry's direct predecessor here.
                        if (amount == 0.0F) {
                            if (current == this.HEAD) {
                                this.HEAD = this.NEXT[current];
                            } else {
                                this.NEXT[previous] = this.NEXT[current];
                            }

                            if (removeFromVariable) {
                                variable.removeFromRow(this.owner);
                            }

                            // In FULLMODE the slot just unlinked becomes the first one tried for
                            // reuse.
                            if (this.FULLMODE) {
                                this.TAIL = current;
                            }

                            --variable.usageInRowCount;
                            --this.size;
                        }

                        return;
                    }

                    // Only smaller ids move previous, so a larger id later in the chain never
                    // becomes the splice point.
                    if (this.ID[current] < variable.id) {
                        previous = current;
                    }

                    current = this.NEXT[current];
                    ++counter;
                }

                // pick a free slot: the one after the tail, or the tail itself when it was freed
                int freeSlot;
                if (this.FULLMODE) {
                    // An ID of -1 means remove freed the tail slot. Otherwise freeSlot is set past the
                    // end, which forces the scan below.
                    freeSlot = this.ID[this.TAIL] != -1 ? this.ID.length : this.TAIL;
                } else {
                    // Until the arrays first fill, slots are handed out in order after TAIL.
                    freeSlot = this.TAIL + 1;
                }

                // When size shows a slot is free somewhere, it is searched for from slot 0. If no
                // slot holds -1, freeSlot stays past the end and the arrays grow below.
                if (freeSlot >= this.ID.length && this.size < this.ID.length) {
                    for(int i = 0; i < this.ID.length; ++i) {
                        if (this.ID[i] == -1) {
                            freeSlot = i;
                            break;
                        }
                    }
                }

                // Doubling puts the new entry at the old length. For example, with 8 slots the
                // capacity becomes 16, freeSlot is 8 and TAIL is 7, which the increment below moves to 8.
                if (freeSlot >= this.ID.length) {
                    freeSlot = this.ID.length;
                    this.CAPACITY *= 2;
                    this.FULLMODE = false;
                    this.TAIL = freeSlot - 1;
                    // Arrays.copyOf pads the new half with 0, not -1, so those slots are reached
                    // through TAIL + 1 and not through the free-slot scan.
                    this.VALUE = Arrays.copyOf(this.VALUE, this.CAPACITY);
                    this.ID = Arrays.copyOf(this.ID, this.CAPACITY);
                    this.NEXT = Arrays.copyOf(this.NEXT, this.CAPACITY);
                }

                this.ID[freeSlot] = variable.id;
                this.VALUE[freeSlot] = value;
                // The new entry goes after previous, or at the front when every existing id is
                // larger.
                if (previous != -1) {
                    this.NEXT[freeSlot] = this.NEXT[previous];
                    this.NEXT[previous] = freeSlot;
                } else {
                    this.NEXT[freeSlot] = this.HEAD;
                    this.HEAD = freeSlot;
                }

                ++variable.usageInRowCount;
                variable.addToRow(this.owner);
                ++this.size;
                if (!this.FULLMODE) {
                    ++this.TAIL;
                }

                // Taking the last slot switches to FULLMODE and pins TAIL to the last index.
                if (this.TAIL >= this.ID.length) {
                    this.FULLMODE = true;
                    this.TAIL = this.ID.length - 1;
                }

            }
        }
    }

    /**
     * Sets the coefficient instead of adding to it. An exact 0 removes the variable and tells it
     * so, an existing entry is overwritten, and a new one is inserted in id order as in add.
     * Unlike add, a nonzero value near zero is kept.
     */
    public final void put(SolverVariable variable, float value) {
        if (value == 0.0F) {
            this.remove(variable, true);
        } else {
            int current;
            if (this.HEAD == -1) {
                this.HEAD = 0;
                this.VALUE[this.HEAD] = value;
                this.ID[this.HEAD] = variable.id;
                this.NEXT[this.HEAD] = -1;
                ++variable.usageInRowCount;
                variable.addToRow(this.owner);
                ++this.size;
                if (!this.FULLMODE) {
                    ++this.TAIL;
                    if (this.TAIL >= this.ID.length) {
                        this.FULLMODE = true;
                        this.TAIL = this.ID.length - 1;
                    }
                }

            } else {
                current = this.HEAD;
                int counter = 0;
                int previous = -1;

                while(current != -1 && counter < this.size) {
                    if (this.ID[current] == variable.id) {
                        // Overwriting leaves size, the usage count and row membership unchanged.
                        this.VALUE[current] = value;
                        return;
                    }

                    if (this.ID[current] < variable.id) {
                        previous = current;
                    }

                    current = this.NEXT[current];
                    ++counter;
                }

                // pick a free slot: the one after the tail, or the tail itself when it was freed
                int freeSlot;
                if (this.FULLMODE) {
                    freeSlot = this.ID[this.TAIL] != -1 ? this.ID.length : this.TAIL;
                } else {
                    freeSlot = this.TAIL + 1;
                }

                if (freeSlot >= this.ID.length && this.size < this.ID.length) {
                    for(int i = 0; i < this.ID.length; ++i) {
                        if (this.ID[i] == -1) {
                            freeSlot = i;
                            break;
                        }
                    }
                }

                if (freeSlot >= this.ID.length) {
                    freeSlot = this.ID.length;
                    this.CAPACITY *= 2;
                    this.FULLMODE = false;
                    this.TAIL = freeSlot - 1;
                    this.VALUE = Arrays.copyOf(this.VALUE, this.CAPACITY);
                    this.ID = Arrays.copyOf(this.ID, this.CAPACITY);
                    this.NEXT = Arrays.copyOf(this.NEXT, this.CAPACITY);
                }

                this.ID[freeSlot] = variable.id;
                this.VALUE[freeSlot] = value;
                if (previous != -1) {
                    this.NEXT[freeSlot] = this.NEXT[previous];
                    this.NEXT[previous] = freeSlot;
                } else {
                    this.NEXT[freeSlot] = this.HEAD;
                    this.HEAD = freeSlot;
                }

                ++variable.usageInRowCount;
                variable.addToRow(this.owner);
                ++this.size;
                if (!this.FULLMODE) {
                    ++this.TAIL;
                }

                // put also enters FULLMODE when size reaches the array length, so the next insert
                // goes through the free-slot logic or growth.
                if (this.size >= this.ID.length) {
                    this.FULLMODE = true;
                }

                if (this.TAIL >= this.ID.length) {
                    this.FULLMODE = true;
                    this.TAIL = this.ID.length - 1;
                }

            }
        }
    }

    /**
     * Unlinks the variable's entry, marks its slot free with ID -1 and returns its coefficient. A
     * variable not in the list returns 0 and changes nothing. When the entry is found, the usage
     * count always drops, but removeFromRow is called only when removeFromVariable is true.
     */
    public final float remove(SolverVariable variable, boolean removeFromVariable) {
        int current;
        int previous;
        int next;
        if (this.HEAD != -1) {
            current = this.HEAD;
            int counter = 0;
            previous = -1;

            while(current != -1 && counter < this.size) {
                if (this.ID[current] == variable.id) {
                    if (current == this.HEAD) {
                        this.HEAD = this.NEXT[current];
                    } else {
                        this.NEXT[previous] = this.NEXT[current];
                    }

                    if (removeFromVariable) {
                        variable.removeFromRow(this.owner);
                    }

                    --variable.usageInRowCount;
                    --this.size;
                    this.ID[current] = -1;
                    if (this.FULLMODE) {
                        this.TAIL = current;
                    }

                    // The slot is only marked free, not cleared, so VALUE still holds the
                    // coefficient after the unlink.
                    return this.VALUE[current];
                }

                next = this.NEXT[current];
                ++counter;
                // Unlike add, previous follows every step here, so it is always the node just
                // before current.
                previous = current;
                current = next;
            }
        }

        return 0.0F;
    }

    /**
     * Builds " -> value : variable" for each entry in chain order, reading variables through
     * indexedVariables.
     */
    @Override
    public final String toString() {
        String result = "";
        int current = this.HEAD;

        for(int counter = 0; current != -1 && counter < this.size; ++counter) {
            result = result + " -> ";
            result = result + this.VALUE[current] + " : ";
            SolverVariable variable = this.indexedVariables[this.ID[current]];
            result = result + variable;
            current = this.NEXT[current];
        }

        return result;
    }
}
