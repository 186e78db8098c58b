/*
 * Strategy for turning a paid amount string into the order subject text; SubjectFormatterFactory
 * picks the implementation.
 */
package cn.m4399.recharge.control.strategy.subject;

public interface SubjectFormatter {
    String formatSubject(String amount);
}
