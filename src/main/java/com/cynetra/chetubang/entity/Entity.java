/*
 * Empty abstract base type that the entity beans here extend.
 */
package com.cynetra.chetubang.entity;

public abstract class Entity {

}
