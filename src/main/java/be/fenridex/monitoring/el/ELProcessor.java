package be.fenridex.monitoring.el;

import java.util.Map;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;

/**
 * Evaluates Unified EL expressions (<code>${...}</code>) with the given
 * parameters as top-level variables. Text without an expression is returned as is.
 */
public class ELProcessor {

	private final ExpressionFactory factory = ExpressionFactory.newInstance();

	private final StandardELContext context = new StandardELContext(factory);

	public ELProcessor(Map<String, Object> params) {
		for (Map.Entry<String, Object> param : params.entrySet()) {
			context.getVariableMapper().setVariable(param.getKey(),
					factory.createValueExpression(param.getValue(), Object.class));
		}
	}

	public Object execute(String elExpression) {
		return factory.createValueExpression(context, elExpression, Object.class).getValue(context);
	}
}
