// Stand-in for the commercial SQL parser's TGSqlParser, which no registry here serves.
// OracleTable only holds one by reference (getSqlParser/setSqlParser); nothing parses with it.
package gudusoft.gsqlparser;

public class TGSqlParser {
}
