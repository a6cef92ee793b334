/*
 * Declares a package-private enum with the two constants A and NE.
 */
package model.form;

enum ReturnType {
	A,
	NE
}
