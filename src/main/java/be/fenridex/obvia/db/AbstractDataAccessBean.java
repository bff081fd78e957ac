/*
 * Holds an injected DataSource and a JdbcTemplate built from it, which subclasses reach through
 * the protected getters.
 */
package be.fenridex.obvia.db;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Abstract class for data access operations.
 */
public abstract class AbstractDataAccessBean {

	private DataSource datasource;
	private JdbcTemplate jdbcTemplate;

	@Required
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
		// Built here, so getJdbcTemplate returns null until the setter runs, and each later call
		// replaces the template.
		jdbcTemplate = new JdbcTemplate(datasource);		
	}
	
	protected DataSource getDatasource() {
		return datasource;
	}

	protected JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

}
