/*
 * Turns a money rule string into its smallest and largest amounts, then answers whether a target
 * amount fits the rule. A rule is read either as a comma list of exact amounts or as an inclusive
 * hyphen range. Each query checks for a comma first, so a rule holding both is handled as a list.
 * A single bare amount such as "50" matches neither branch, so the queries return -1 or false for
 * it.
 */
package cn.m4399.recharge.model;

import android.text.TextUtils;

import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Expression of money.
 */
public class MoneyRange {

    private final String expression;
    private final int min;
    private final int max;

    /**
     * The expression is either a comma list of allowed amounts or a hyphen range. min is the
     * smallest value, max starts at 1, and parts that do not parse count as 0. For example "10-50"
     * gives min 10 and max 50, and "a,20" gives min 0 and max 20.
     */
    public MoneyRange(String exp) {
        if (TextUtils.isEmpty(exp)) {
            throw new IllegalArgumentException("Cannot create Money using empty string");
        }

        // Spaces are stripped once here so every later split and contains check works on the
        // compact form, e.g. "10 - 50" becomes "10-50".
        expression = exp.replace(" ", "");
        String[] candidates = expression.split("[,\\-]");

        int max = 1;
        int min = Integer.MAX_VALUE;
        for (String candidate : candidates) {
            int val = StringUtils.str2Int(candidate, 0);
            if (val < min) min = val;
            if (val > max) max = val;
        }

        this.min = min;
        this.max = max;
    }

    public boolean isRange() {
        return expression.contains("-");
    }


    public final int getMin() {
        return min;
    }

    /**
     * Returns the first list entry, in written order, that is at least target, as long as target
     * is not below min; for "10,20,50" a target of 15 skips 10 and gives 20. For a range the
     * target itself comes back when it lies within min and max; otherwise the result is -1.
     */
    public final int ceilAllowed(int target) {
        if (expression.contains(",")) {
            String[] total = expression.split(",");
            for (String tmp : total) {
                int tmpNumber = StringUtils.str2Int(tmp, 0);
                if (target >= min && target <= tmpNumber) {
                    return tmpNumber;
                }
            }
        } else if (expression.contains("-")) {
            if (target >= min && target <= max) {
                return target;
            }
        }
        return -1;
    }

    public final int getMax() {
        return max;
    }

    /**
     * Walks the list from its second entry, keeping the previously checked entry in last, which
     * starts at 0, and returns the first entry where last < target <= entry. For "10,20,50" a
     * target of 30 fails at 20, then passes 20 < 30 <= 50 and returns 50.
     */
    public final int nextAllowedAfter(int target) {
        if (expression.contains(",")) {
            String[] total = expression.split(",");
            int last = 0;
            for (int i = 1; i < total.length; i++) {
                int tmpNumber = StringUtils.str2Int(total[i], 0);
                if (target > last && target <= tmpNumber) {
                    return tmpNumber;
                }
                last = tmpNumber;
            }
        } else if (expression.contains("-")) {
            if (target >= min && target <= max) {
                return target;
            }
        }
        return -1;
    }

    /**
     * A list rule needs an exact match, while a range rule accepts both bounds, so "10-50" allows
     * both 10 and 50.
     */
    public final boolean isAllowed(int target) {
        if (expression.contains(",")) {
            String[] total = expression.split(",");
            for (String aTotal : total) {
                int tmpNumber = StringUtils.str2Int(aTotal, 0);
                if (target == tmpNumber) {
                    return true;
                }
            }
        } else if (expression.contains("-")) {
            if (target >= min && target <= max) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return expression;
    }
}
