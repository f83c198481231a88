/*
 * Declares a type with no fields or methods, so it carries no data.
 */
package com.meldarel.supeibao.bean;

public class CompensateStatusBean {
}
