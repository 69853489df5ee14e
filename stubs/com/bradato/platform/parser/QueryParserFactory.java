// Stand-in for the platform (not the real implementation): turns query strings into query trees.
package com.bradato.platform.parser;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.WildcardTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses {@link QueryString}s. The "advanced" syntax: terms, {@code field:term},
 * {@code field:"words in a row"}, {@code field:(...)}, AND, OR, NOT, parentheses, * and ?
 * wildcards; terms side by side are joined with AND. The "simple" syntax: every word must occur
 * in some field. Other queries are returned as they are.
 */
public class QueryParserFactory {

    private static final String ADVANCED = "advanced";

    /** The query tree for a query string, or the query itself when it is not one. */
    public Query parse(Query query) throws BradatoException {
        if (!(query instanceof QueryString)) {
            return query;
        }
        QueryString qs = (QueryString) query;
        String text = qs.getQueryString() == null ? "" : qs.getQueryString();
        if (ADVANCED.equals(qs.getSyntax())) {
            return new Parser(text).parseAll();
        }
        BooleanAndQuery words = new BooleanAndQuery();
        for (String word : text.split("[^\\p{L}\\p{N}*?]+")) {
            if (!word.isEmpty()) {
                words.add(term(null, word));
            }
        }
        return words;
    }

    private static Query term(String field, String text) {
        if (text.indexOf('*') >= 0 || text.indexOf('?') >= 0) {
            return new PhraseQuery(field, new WildcardTerm(text));
        }
        return new PhraseQuery(field, new SearchTerm(text));
    }

    /** Recursive descent parser over the tokens of one query string. */
    private static final class Parser {
        private final String text;
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        Parser(String text) throws BradatoException {
            this.text = text;
            tokenize();
        }

        private void tokenize() throws BradatoException {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '"') {
                    int end = text.indexOf('"', i + 1);
                    if (end < 0) {
                        throw error("unterminated quote");
                    }
                    tokens.add(text.substring(i, end + 1));
                    i = end + 1;
                } else {
                    int start = i;
                    while (i < text.length() && !Character.isWhitespace(text.charAt(i))
                            && "()\"".indexOf(text.charAt(i)) < 0) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                }
            }
        }

        Query parseAll() throws BradatoException {
            if (tokens.isEmpty()) {
                throw error("empty query");
            }
            Query q = parseOr(null);
            if (pos < tokens.size()) {
                throw error("unexpected '" + tokens.get(pos) + "'");
            }
            return q;
        }

        private Query parseOr(String field) throws BradatoException {
            Query first = parseAnd(field);
            if (!"OR".equals(peek())) {
                return first;
            }
            BooleanOrQuery or = new BooleanOrQuery(first);
            while ("OR".equals(peek())) {
                pos++;
                or.add(parseAnd(field));
            }
            return or;
        }

        private Query parseAnd(String field) throws BradatoException {
            Query first = parseUnary(field);
            BooleanAndQuery and = null;
            while (peek() != null && !"OR".equals(peek()) && !")".equals(peek())) {
                if ("AND".equals(peek())) {
                    pos++;
                }
                if (and == null) {
                    and = new BooleanAndQuery(first);
                }
                and.add(parseUnary(field));
            }
            return and == null ? first : and;
        }

        private Query parseUnary(String field) throws BradatoException {
            if ("NOT".equals(peek())) {
                pos++;
                return new BooleanNotQuery(parseUnary(field));
            }
            return parsePrimary(field);
        }

        private Query parsePrimary(String field) throws BradatoException {
            String token = peek();
            if (token == null) {
                throw error("query ends too early");
            }
            pos++;
            if ("(".equals(token)) {
                Query inner = parseOr(field);
                if (!")".equals(peek())) {
                    throw error("missing ')'");
                }
                pos++;
                return inner;
            }
            if (")".equals(token) || "AND".equals(token) || "OR".equals(token)) {
                throw error("unexpected '" + token + "'");
            }
            if (token.startsWith("\"")) {
                return new PhraseQuery(field, new SearchTerm(token.substring(1, token.length() - 1)));
            }
            int colon = token.indexOf(':');
            if (colon == 0) {
                throw error("missing field name before ':' in '" + token + "'");
            }
            if (colon > 0) {
                if (field != null) {
                    throw error("field inside a field in '" + token + "'");
                }
                String name = token.substring(0, colon);
                String value = token.substring(colon + 1);
                if (value.isEmpty()) {
                    String next = peek();
                    if (!"(".equals(next) && (next == null || !next.startsWith("\""))) {
                        throw error("missing value for field " + name);
                    }
                    return parsePrimary(name);
                }
                return term(name, value);
            }
            return term(field, token);
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private BradatoException error(String what) {
            return new BradatoException(PlatformError.QUERY_ERROR, "Cannot parse query [%s]: %s", text, what);
        }
    }
}
