// Stand-in for the platform (not the real implementation): signs the request in as the principal it names, without any check.
package com.bradato.web;

import com.bradato.sdk.security.BradatoPrincipal;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Sign-in stand-in: the request names its user as {@code realm:id}, in the header
 * {@value #USER_HEADER} or else the parameter {@value #USER_PARAMETER}. That user (built from the
 * value alone, looked up nowhere, with the id as its name) is put into Spring Security's context
 * for the request. A request naming nobody runs with no signed-in user; a value without a colon is
 * refused with 401.
 */
public class SignInFilter implements Filter {

    public static final String USER_HEADER = "X-Bradato-User";
    public static final String USER_PARAMETER = "user";

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String user = request.getHeader(USER_HEADER);
        if (user == null || user.trim().isEmpty()) {
            user = request.getParameter(USER_PARAMETER);
        }
        if (user == null || user.trim().isEmpty()) {
            chain.doFilter(req, resp);
            return;
        }
        String[] parts = user.trim().split(":", 2);
        if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            ((HttpServletResponse) resp).sendError(HttpServletResponse.SC_UNAUTHORIZED,
                    "The user must be given as realm:id, not '" + user + "'");
            return;
        }
        BradatoPrincipal principal = new BradatoPrincipal(parts[0], parts[1], parts[1], BradatoPrincipal.PrincipalType.USER);
        SecurityContext context = SecurityContextHolder.createEmptyContext();
        context.setAuthentication(new UsernamePasswordAuthenticationToken(principal, null, Collections.emptyList()));
        SecurityContextHolder.setContext(context);
        try {
            chain.doFilter(req, resp);
        } finally {
            SecurityContextHolder.clearContext();
        }
    }
}
