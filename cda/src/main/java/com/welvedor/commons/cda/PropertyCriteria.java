package com.welvedor.commons.cda;

/**
 * Property criteria, which comprises of property expression, operator and value.
 * 
 * @see Dao#find(java.util.List)
 */
public class PropertyCriteria {

	private final String propertyExpression;

	private final String operator;

	private final Object value;

	/**
	 * @param propertyExpression	path of the property on the entity, such as "name"
	 * @param operator				JPQL comparison operator, such as "=", "<>", ">" or "like"
	 * @param value					value the property is compared with
	 */
	public PropertyCriteria(String propertyExpression, String operator, Object value) {
		this.propertyExpression = propertyExpression;
		this.operator = operator;
		this.value = value;
	}

	public String getPropertyExpression() {
		return propertyExpression;
	}

	public String getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}
}
