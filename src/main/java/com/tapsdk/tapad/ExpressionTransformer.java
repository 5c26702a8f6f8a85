package com.tapsdk.tapad;

/**
 * 表达式节点转换的抽象基类
 */
public abstract class ExpressionTransformer extends ExpressionVisitor {
    /**
     * 组合三个表达式后转换
     *
     * @param first  第一个表达式
     * @param second 第二个表达式
     * @param third  第三个表达式
     * @return 转换后的表达式
     */
    @Override
    public Expression visitCompound(Expression first, Expression second, Expression third) {
        // third must be an ExpressionNode; otherwise the cast throws ClassCastException.
        return transformNode(Expression.combine(first, second, (ExpressionNode) third)).asExpression();
    }

    /**
     * 节点转换
     *
     * @param expr 节点
     * @return 转换后的节点
     */
    @Override
    public ExpressionNode visitNode(ExpressionNode expr) {
        // A subclass overrides this or transformNode; transformNode simplifies what this returns.
        return transformNode(expr);
    }

    /**
     * 拼接操作
     *
     * @param firstExpr  第一个步骤表达式
     * @param secondExpr 第二个步骤表达式
     * @return 转换后的表达式
     */
    @Override
    public Expression visitConcat(Expression firstExpr, Expression secondExpr) {
        // When the second part is empty, only the first part is transformed, and it must then be
        // an ExpressionNode.
        if (secondExpr.length() != 0) {
            return transformNode(new ExpressionNode.Composite(firstExpr, secondExpr)).asExpression();
        }
        return transformNode((ExpressionNode) firstExpr).asExpression();
    }

    /**
     * 转换节点
     *
     * @param expr 待转换节点
     * @return 转换后的节点
     */
    @Override
    public ExpressionNode transformNode(ExpressionNode expr) {
        return visitNode(expr).simplify();
    }

    /**
     * 转换默认表达式
     *
     * @return 转换后的表达式
     */
    @Override
    public Expression visitEmpty() {
        // An empty visit transforms Expression.DEFAULT rather than yielding nothing.
        return transformNode(Expression.DEFAULT).asExpression();
    }

    /**
     * 表达式
     *
     * @param expr 待转换表达式
     * @return 转换后的表达式
     */
    @Override
    public Expression visitExpression(Expression expr) {
        return transformNode(expr).asExpression();
    }
}
