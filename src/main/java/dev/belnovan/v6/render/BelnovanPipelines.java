/*
 * Declares the render pipelines and the one custom vertex format that the GUI drawing code draws
 * with. Each pipeline is built once, when the class initializes, from either the GUI snippet or
 * the post-processing snippet, and names its own shader pair. BACKDROP, FX and FX_TEXTURED bind
 * FX_FORMAT, while SHAPE and BLUR_PANEL bind the default ENTITY format. FX_TEXTURED reuses the FX
 * shaders but adds the TEXTURED define and a sampler bind group, so the two pipelines must keep
 * the same vertex format and blending. GAUSSIAN sets no vertex binding and instead declares a bind
 * group with an input sampler and a uniform buffer.
 */
package dev.belnovan.v6.render;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.belnovan.v6.Belnovan;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;

/** Render pipelines shared by Belnovan's custom GUI elements and utility passes. */
public final class BelnovanPipelines {
    /** Per-vertex payload for the backdrop and FX pipelines. */
    public static final VertexFormat FX_FORMAT = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("Color", GpuFormat.RGBA8_UNORM)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("UV1", GpuFormat.RG16_SINT)
            .addAttribute("UV2", GpuFormat.RG16_SINT)
            .addAttribute("Normal", GpuFormat.RGBA8_SNORM)
            .addAttribute("LineWidth", GpuFormat.R32_FLOAT)
            .build();

    /**
     * ShapeRenderState returns this pipeline and writes a position, a color, three UV sets and a
     * normal for each vertex, packing half-size, radius, softness, stroke, mode and phase into
     * them. The binding here must therefore carry matching attributes, and the shape shader must
     * decode them with the same scales. It sets no color target state, so blending is whatever the
     * GUI snippet provides.
     */
    public static final RenderPipeline SHAPE = RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(Belnovan.id("pipeline/shape"))
            .withVertexShader(Belnovan.id("core/shape"))
            .withFragmentShader(Belnovan.id("core/shape"))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .build();

    /** Full-screen animated background. */
    public static final RenderPipeline BACKDROP = RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(Belnovan.id("pipeline/backdrop"))
            .withVertexShader(Belnovan.id("core/backdrop"))
            .withFragmentShader(Belnovan.id("core/backdrop"))
            .withVertexBinding(0, FX_FORMAT)
            .build();

    /** FX geometry with premultiplied-alpha blending. */
    public static final RenderPipeline FX = RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(Belnovan.id("pipeline/fx"))
            .withVertexShader(Belnovan.id("core/fx"))
            .withFragmentShader(Belnovan.id("core/fx"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
            .withVertexBinding(0, FX_FORMAT)
            .build();

    /**
     * Same shaders as {@link #FX} compiled with the {@code TEXTURED} define,
     * sampling the bound texture.
     */
    public static final RenderPipeline FX_TEXTURED = RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(Belnovan.id("pipeline/fx_textured"))
            .withVertexShader(Belnovan.id("core/fx"))
            .withFragmentShader(Belnovan.id("core/fx"))
            .withShaderDefine("TEXTURED")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
            .withVertexBinding(0, FX_FORMAT)
            .build();

    /** Panel geometry blurred from a sampled backdrop texture. */
    public static final RenderPipeline BLUR_PANEL = RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(Belnovan.id("pipeline/blur_panel"))
            .withVertexShader(Belnovan.id("core/blur_panel"))
            .withFragmentShader(Belnovan.id("core/blur_panel"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .build();

    /** Gaussian blur post-process pass. */
    public static final RenderPipeline GAUSSIAN = RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
            .withLocation(Belnovan.id("pipeline/gaussian"))
            .withVertexShader(Belnovan.id("core/gaussian"))
            .withFragmentShader(Belnovan.id("core/gaussian"))
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withSampler("InSampler")
                    .withUniform("BelnovanBlur", UniformType.UNIFORM_BUFFER)
                    .build())
            .build();

    /**
     * The private constructor stops the class from being instantiated, so it serves only as a
     * holder of shared constants.
     */
    private BelnovanPipelines() {
    }
}
