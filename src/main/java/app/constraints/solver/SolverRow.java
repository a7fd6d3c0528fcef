/*
 * Represents one row of a linear system as variable = constant + sum of coefficient times
 * variable, with the terms held in an ArrayLinkedVariables owned by this row. The createRow
 * methods fill a row for an inequality between two variables and a slack. getPivotCandidate and
 * pivot choose a slack or error term and rewrite the row so that the term becomes the defined
 * variable. substituteVariable and addRow fold fixed values or other rows' definitions into this
 * row and may mark it satisfied. variableTypes and definitionIds are indexed by variable id and
 * must be filled by the owner before pivot selection or pivoting.
 */
package app.constraints.solver;

import androidx.constraintlayout.core.ArrayRow;
import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.SolverVariable;

import java.util.ArrayList;

public class SolverRow extends ArrayRow {
    /**
     * The right-hand terms, linked back to this row as their owner.
     */
    public final ArrayLinkedVariables rowVariables;
    /**
     * The left-hand variable the row defines, or null while it defines none.
     */
    public SolverVariable variable = null;
    /**
     * The constant term on the right-hand side.
     */
    public float constant = 0.0F;
    public final ArrayList variableList = new ArrayList();
    /**
     * Raised when substitution leaves the row with no terms.
     */
    public boolean satisfied = false;
    // The library keeps each variable's type and defining row private: the owner fills these by id.
    public SolverVariable.Type[] variableTypes;
    /**
     * Indexed by variable id; pivot writes -1 for the variable this row stops defining.
     */
    public int[] definitionIds;

    public SolverRow(Cache pool) {
        super(pool);
        this.rowVariables = new ArrayLinkedVariables(this, pool);
    }

    /**
     * Creates two new error variables of the given kind from system and puts them with
     * coefficients 1 and -1.
     */
    public final void addSingleError(LinearSystem system, int kind) {
        SolverVariable var = system.createErrorVariable(kind, null);
        this.rowVariables.put(var, 1.0F);
        var = system.createErrorVariable(kind, null);
        this.rowVariables.put(var, -1.0F);
    }

    /**
     * Fills the row with constant |margin| and terms -A + B + slack. A negative margin flips every
     * sign so that the constant stays non-negative: margin -4 gives constant 4 with A - B - slack.
     * A zero margin leaves constant as it was.
     */
    public final SolverRow createRowGreaterThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
        boolean inverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                inverse = true;
            }

            this.constant = margin;
        }

        if (!inverse) {
            this.rowVariables.put(variableA, -1.0F);
            this.rowVariables.put(variableB, 1.0F);
            this.rowVariables.put(slack, 1.0F);
        } else {
            this.rowVariables.put(variableA, 1.0F);
            this.rowVariables.put(variableB, -1.0F);
            this.rowVariables.put(slack, -1.0F);
        }

        return this;
    }

    /**
     * Same as createRowGreaterThan except for the sign of the slack: margin 3 gives constant 3
     * with -A + B - slack, and margin -3 gives 3 with A - B + slack.
     */
    public final SolverRow createRowLowerThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
        boolean inverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                inverse = true;
            }

            this.constant = margin;
        }

        if (!inverse) {
            this.rowVariables.put(variableA, -1.0F);
            this.rowVariables.put(variableB, 1.0F);
            this.rowVariables.put(slack, -1.0F);
        } else {
            this.rowVariables.put(variableA, 1.0F);
            this.rowVariables.put(variableB, -1.0F);
            this.rowVariables.put(slack, 1.0F);
        }

        return this;
    }

    public SolverVariable pickPivot(boolean[] avoid) {
        return this.getPivotCandidate(avoid, null);
    }

    /**
     * True only for a row with no defined variable, a zero constant and no terms.
     */
    public boolean isEmpty() {
        return this.variable == null && this.constant == 0.0F && this.rowVariables.getSize() == 0;
    }

    /**
     * Returns the slack or error variable with the most negative coefficient,
     * skipping variables marked in {@code avoid} and {@code exclude}.
     */
    public final SolverVariable getPivotCandidate(boolean[] avoid, SolverVariable exclude) {
        // Each getValueAt and getVariable call walks the chain from its head, so this loop costs
        // time quadratic in the row length.
        int size = this.rowVariables.getSize();
        float value = 0.0F;

        SolverVariable best = null;
        for(int i = 0; i < size; ++i) {
            float coefficient = this.rowVariables.getValueAt(i);
            // Only negative coefficients qualify. value starts at 0, and the strict comparison
            // below means that ties keep the earlier term in id order.
            if (coefficient < 0.0F) {
                SolverVariable term = this.rowVariables.getVariable(i);
                if ((avoid == null || !avoid[term.id]) && term != exclude) {
                    // variableTypes must cover every id in the row; only SLACK and ERROR terms can
                    // be chosen.
                    SolverVariable.Type type = this.variableTypes[term.id];
                    if ((type == SolverVariable.Type.SLACK || type == SolverVariable.Type.ERROR) && coefficient < value) {
                        value = coefficient;
                        best = term;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Makes v the row's defined variable. The old defined variable moves into the terms with
     * coefficient -1 and loses its definition id. v's term is taken out, and the constant and
     * every remaining term are divided by minus v's old coefficient. For example, x = 6 + 2v - 4w
     * becomes v = -3 + 0.5x + 2w.
     */
    public final void pivot(SolverVariable v) {
        if (this.variable != null) {
            this.rowVariables.put(this.variable, -1.0F);
            this.definitionIds[this.variable.id] = -1;
            this.variable = null;
        }

        float amount = this.rowVariables.remove(v, true);
        amount *= -1.0F;
        this.variable = v;
        // When v's coefficient was -1, the divisor is 1 and no scaling is needed.
        if (amount != 1.0F) {
            this.constant /= amount;
            ArrayLinkedVariables variables = this.rowVariables;
            int current = variables.HEAD;

            for(int counter = 0; current != -1 && counter < variables.size; ++counter) {
                variables.VALUE[current] /= amount;
                current = variables.NEXT[current];
            }
        }

    }

    /**
     * Acts only when the variable has a final value: its coefficient times computedValue moves
     * into the constant and its term is removed. For example, 2z with z fixed at 5 adds 10. A row
     * left with no terms is marked satisfied.
     */
    public final void substituteVariable(LinearSystem system, SolverVariable variable, boolean removeFromVariable) {
        if (variable.isFinalValue) {
            float value = this.rowVariables.getVariableValue(variable);
            this.constant += value * variable.computedValue;
            this.rowVariables.remove(variable, removeFromVariable);
            if (removeFromVariable) {
                variable.removeFromRow(this);
            }

            if (this.rowVariables.getSize() == 0) {
                this.satisfied = true;
                system.hasSimpleDefinition = true;
            }
        }

    }

    /**
     * Replaces row.variable with row's definition, scaled by its coefficient here. For example, 3y
     * with y = 1 + 2x adds 6x and adds 3 to the constant. Terms that sum to within 0.001 of zero
     * drop out through add.
     */
    public void addRow(LinearSystem system, SolverRow row, boolean removeFromVariable) {
        // If row.variable is not in this row, amount is 0, every scaled term falls inside add's
        // zero band and is skipped, and the constant does not change.
        float amount = this.rowVariables.getVariableValue(row.variable);
        this.rowVariables.remove(row.variable, removeFromVariable);
        ArrayLinkedVariables variables = row.rowVariables;
        int size = variables.getSize();

        // Each step walks row's chain twice, so this loop is quadratic in row's length.
        for(int i = 0; i < size; ++i) {
            SolverVariable variable = variables.getVariable(i);
            this.rowVariables.add(variable, variables.getVariableValue(variable) * amount, removeFromVariable);
        }

        this.constant += row.constant * amount;
        if (removeFromVariable) {
            row.variable.removeFromRow(this);
        }

        // Unlike substituteVariable, this marks the row satisfied only when it defines a variable.
        if (this.variable != null && this.rowVariables.getSize() == 0) {
            this.satisfied = true;
            system.hasSimpleDefinition = true;
        }

    }

    /**
     * Renders the row as "variable = constant ± terms". A missing left side prints "0", a
     * coefficient of 1 prints as the bare name, a leading negative term gets "- ", and "0.0" is
     * printed when nothing follows the equals sign. For example: x = 2.0 + 3.0 y - z.
     */
    @Override
    public String toString() {
        String result = this.variable == null ? "0" : "" + this.variable;
        result = result + " = ";
        boolean hasTerms = false;
        if (this.constant != 0.0F) {
            result = result + this.constant;
            hasTerms = true;
        }

        int i = 0;
        for(int size = this.rowVariables.getSize(); i < size; ++i) {
            SolverVariable variable = this.rowVariables.getVariable(i);
            if (variable != null) {
                float value = this.rowVariables.getValueAt(i);
                if (value != 0.0F) {
                    String name = variable.toString();
                    if (!hasTerms) {
                        if (value < 0.0F) {
                            result = result + "- ";
                            value *= -1.0F;
                        }
                    } else if (value > 0.0F) {
                        result = result + " + ";
                    } else {
                        result = result + " - ";
                        value *= -1.0F;
                    }

                    if (value == 1.0F) {
                        result = result + name;
                    } else {
                        result = result + value + " " + name;
                    }

                    hasTerms = true;
                }
            }
        }

        if (!hasTerms) {
            result = result + "0.0";
        }

        return result;
    }
}
