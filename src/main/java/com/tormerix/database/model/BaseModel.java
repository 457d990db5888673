package com.tormerix.database.model;

import java.io.Serializable;

/**
 * Base of the rows that the database DAOs store and read back.
 */
public class BaseModel implements Serializable {
}
