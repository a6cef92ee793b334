package base;

/**
 * Kinds of values a text input field accepts.
 */
public enum InputFieldType {
	TEXT, DECIMAL, CURRENCY, INTEGER
}
