/*
 * Builds the single HTTP security chain: no server sessions, CSRF off, default CORS, and the
 * key-parameter filter placed ahead of username/password authentication. The root, error pages,
 * and the APK version and download endpoints are open. Every other path, including the upload
 * endpoint, needs the request to have been authenticated by that filter.
 */
package com.lorrifen.sisftc.config;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
public class SecurityConfig {

    final ApplicationContext applicationContext;

    public SecurityConfig(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;

    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        // With STATELESS, authentication is not kept between calls, so each protected request must
        // carry the key parameter again.
        http.sessionManagement(
                        session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(
                        authorizeRequests -> authorizeRequests
                                .requestMatchers("/error/**").permitAll()
                                .requestMatchers("/ApkDownloader/apk/sisftc/tablet/apkVersion").permitAll()
                                .requestMatchers("/ApkDownloader/apk/sisftc/tablet/getFile").permitAll()
                                .requestMatchers("/").permitAll()
                                .anyRequest().authenticated())
                .csrf(csrf -> csrf.disable())
                .cors(Customizer.withDefaults())
                .addFilterBefore(new KeyAuthenticationFilter(applicationContext), UsernamePasswordAuthenticationFilter.class);

        return http.build();
    }

}
