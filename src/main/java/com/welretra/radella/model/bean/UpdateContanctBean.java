/*
 * Declares an empty bean type with no fields or methods.
 */
package com.welretra.radella.model.bean;

public class UpdateContanctBean {

}
