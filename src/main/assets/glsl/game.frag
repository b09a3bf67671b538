precision mediump float;

uniform sampler2D sampler;

// 0 draws the picture in colour, 1 in grey.
uniform float desaturate;

varying vec2 coordinates;

void main() {
    vec4 color = texture2D(sampler, coordinates);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(color.rgb, vec3(grey), desaturate), color.a);
}
