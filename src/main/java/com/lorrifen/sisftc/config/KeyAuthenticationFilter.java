/*
 * Compares a request parameter named key with the authentication.key property on each request. It
 * runs before username/password authentication in the chain that SecurityConfig builds. A matching
 * key marks the request authenticated, and a wrong key ends it with 401. When there is no key, the
 * request continues unauthenticated and the authorization rules decide.
 */
package com.lorrifen.sisftc.config;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class KeyAuthenticationFilter extends OncePerRequestFilter {

    final ApplicationContext applicationContext;

    public KeyAuthenticationFilter(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        String key = request.getParameter("key");
        // The property is read on every request, so the filter holds no copy of the key.
        String validKey = applicationContext.getEnvironment().getProperty("authentication.key");

        if (key != null) {
            if (key.equals(validKey)) {
                SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(key, null, null));
            } else {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Chave inválida");
                // Returning here skips chain.doFilter, so no later filter or controller runs for
                // this request.
                return;
            }
        }

        chain.doFilter(request, response);
    }
}
