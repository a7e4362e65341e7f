/*
 * A JPA entity with a generated id, a name and a quantity, which the example's DAO, service and
 * tests store and query. The named queries declared on the class are the ones the DAO looks up by
 * name. The before-persist hook gives a quantity to any item saved without one.
 */
package com.welvedor.commons.example;

import com.welvedor.commons.cdm.impl.AbstractEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * An item of the example: an entity with a generated id, a name and a quantity.
 */
@Entity
@NamedQueries({
	// Parameters written ?n bind by position and those written :name or :names bind by name. The
	// in (:names) forms take a collection. The delete and update forms return a count of changed
	// rows instead of entities.
	@NamedQuery(name = "Item.all", query = "select i from Item i order by i.name"),
	@NamedQuery(name = "Item.byName", query = "select i from Item i where i.name like ?1 order by i.name"),
	@NamedQuery(name = "Item.byNameParameter", query = "select i from Item i where i.name like :name"),
	@NamedQuery(name = "Item.byNames", query = "select i from Item i where i.name in (:names)"),
	@NamedQuery(name = "Item.byNamesAndQuantity", query = "select i from Item i where i.name in (:names) and i.quantity = ?1"),
	@NamedQuery(name = "Item.deleteByNames", query = "delete from Item i where i.name in (:names)"),
	@NamedQuery(name = "Item.setQuantityByNames", query = "update Item i set i.quantity = ?1 where i.name in (:names)"),
	@NamedQuery(name = "Item.setQuantity", query = "update Item i set i.quantity = ?1 where i.name like ?2"),
	@NamedQuery(name = "Item.clearQuantities", query = "update Item i set i.quantity = 0")
})
public class Item extends AbstractEntity {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private Integer quantity;

	public Item() {
	}

	public Item(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	/**
	 * An item saved without a quantity starts with none in stock.
	 */
	public void executeBeforePersistAction() {
		super.executeBeforePersistAction();
		// Only a missing quantity is replaced. An explicit 0 or a negative value set before saving
		// stays as it is.
		if (quantity == null) {
			quantity = 0;
		}
	}

	public String toString() {
		return "Item[id=" + id + ", name=" + name + ", quantity=" + quantity + "]";
	}
}
