/*
 * Keeps a per-project registry of attribute annotation handlers and exposes it as a map keyed by
 * name, along with static helpers for writing annotation text. The constructor fills an
 * insertion-ordered map through initAnnotations. collectAnnotations re-keys that map by each
 * descriptor's string form. getAttrAnnotations then drops constraint handlers whose validation
 * library is not on the project's libraries, and caches that filtered map on the project until the
 * library tracker changes. The static overloads reach the single instance through the project
 * service lookup.
 */
package com.telsaria.ampjpb.backend.ed.annotation;

import com.telsaria.ampintellij.backend.LibraryModificationTracker;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AssociationOverridesAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AttributeOverridesAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.BasicAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.CollectionTableAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.CreatedByAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.CreatedDateAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.ElementCollectionAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.EmbeddedAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.EmbeddedIdAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.GeneratedValueAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.IdAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JoinColumnsAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.LastModifiedByAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.LastModifiedDateAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.ManyToManyAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.ManyToOneAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.MapsIdAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.OneToManyAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.OneToOneAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.OrderByAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.SequenceGeneratorAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.SpringAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.TableGeneratorAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.TemporalAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.TimeZoneColumnAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.TimeZoneStorageAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.TransientAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.VersionAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.DecimalMaxAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.DecimalMinAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.DigitsAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.EmailAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.FutureAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.FutureOrPresentAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.MaxAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.MinAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.NegativeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.NegativeOrZeroAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.NotBlankAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.NotEmptyAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.NotNullAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.PastAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.PastOrPresentAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.PatternAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.PositiveAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.PositiveOrZeroAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.SizeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.CodePointLengthAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.CreditCardNumberAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.CurrencyAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.DurationMaxAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.DurationMinAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.LengthAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.LuhnCheckAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.RangeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate.UrlAnnotation;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.ui.toolwindow.inspector.validator.ValidationLibrary;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnnotationHelper {

    /**
     * Owning project. A few handlers receive it in their constructors, and it holds the cached
     * filtered map.
     */
    protected final Project project;

    /**
     * Descriptor-to-handler registry. LinkedHashMap keeps registration order, which carries
     * through collectAnnotations into the cached filtered map. It is protected and non-final, so
     * an overriding initAnnotations can add or replace entries.
     */
    protected Map<AnnotationDescriptor, Annotation> attrAnnotations;

    public AnnotationHelper(Project project) {
        this.project = project;

        // The map must exist before initAnnotations runs. If a subclass overrides initAnnotations,
        // that override runs during this constructor, before the subclass's own field
        // initializers.
        attrAnnotations = new LinkedHashMap<>();

        initAnnotations();
    }

    /**
     * Order of the put calls is the iteration order callers see. Putting the same descriptor twice
     * keeps the later handler in the earlier slot.
     */
    protected void initAnnotations() {
        // The generator handlers and the other handlers given the project keep that reference for
        // the helper's lifetime.
        attrAnnotations.put(JpaAttributeAnnotation.SequenceGenerator, new SequenceGeneratorAnnotation(project));
        attrAnnotations.put(JpaAttributeAnnotation.TableGenerator, new TableGeneratorAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.GeneratedValue, new GeneratedValueAnnotation(project));

        // relations
        attrAnnotations.put(JpaAttributeAnnotation.OneToOne, new OneToOneAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.OneToMany, new OneToManyAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.ManyToOne, new ManyToOneAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.ManyToMany, new ManyToManyAnnotation());

        attrAnnotations.put(JpaAttributeAnnotation.Basic, new BasicAnnotation(project));

        attrAnnotations.put(JpaAttributeAnnotation.OrderBy, new OrderByAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.JoinColumns, new JoinColumnsAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.MapsId, new MapsIdAnnotation());

        // overrides
        attrAnnotations.put(JpaAttributeAnnotation.AttributeOverrides, new AttributeOverridesAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.AssociationOverrides, new AssociationOverridesAnnotation());

        // collections and embedded
        attrAnnotations.put(JpaAttributeAnnotation.CollectionTable, new CollectionTableAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.ElementCollection, new ElementCollectionAnnotation());

        attrAnnotations.put(JpaAttributeAnnotation.Embedded, new EmbeddedAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.EmbeddedId, new EmbeddedIdAnnotation());

        attrAnnotations.put(JpaAttributeAnnotation.Transient, new TransientAnnotation());

        // validation constraint annotations
        attrAnnotations.put(JpaConstraintAnnotation.NotNull, new NotNullAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.Past, new PastAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.Future, new FutureAnnotation());

        // scalar constraint annotations
        attrAnnotations.put(JpaConstraintAnnotation.Min, new MinAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.Max, new MaxAnnotation());

        attrAnnotations.put(JpaConstraintAnnotation.DecimalMin, new DecimalMinAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.DecimalMax, new DecimalMaxAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.Size, new SizeAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.Pattern, new PatternAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.Digits, new DigitsAnnotation());

        // text constraint annotations
        attrAnnotations.put(JpaConstraintAnnotation.Email, new EmailAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.NotEmpty, new NotEmptyAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.NotBlank, new NotBlankAnnotation());

        // scalar constraint annotations
        attrAnnotations.put(JpaConstraintAnnotation.Positive, new PositiveAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.PositiveOrZero, new PositiveOrZeroAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.Negative, new NegativeAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.NegativeOrZero, new NegativeOrZeroAnnotation());

        attrAnnotations.put(JpaConstraintAnnotation.PastOrPresent, new PastOrPresentAnnotation());
        attrAnnotations.put(JpaConstraintAnnotation.FutureOrPresent, new FutureOrPresentAnnotation());

        // length constraint annotations
        attrAnnotations.put(HibernateConstraintAnnotation.Length, new LengthAnnotation());
        attrAnnotations.put(HibernateConstraintAnnotation.CodePointLength, new CodePointLengthAnnotation());

        // misc constraint annotations
        attrAnnotations.put(HibernateConstraintAnnotation.CreditCardNumber, new CreditCardNumberAnnotation());
        attrAnnotations.put(HibernateConstraintAnnotation.Currency, new CurrencyAnnotation());

        // duration constraint annotations
        attrAnnotations.put(HibernateConstraintAnnotation.DurationMin, new DurationMinAnnotation());
        attrAnnotations.put(HibernateConstraintAnnotation.DurationMax, new DurationMaxAnnotation());

        // range constraint annotations
        attrAnnotations.put(HibernateConstraintAnnotation.Range, new RangeAnnotation());

        // checks
        attrAnnotations.put(HibernateConstraintAnnotation.LuhnCheck, new LuhnCheckAnnotation());
        attrAnnotations.put(HibernateConstraintAnnotation.URL, new UrlAnnotation());

        attrAnnotations.put(SpringAnnotation.CreatedDate, new CreatedDateAnnotation());
        attrAnnotations.put(SpringAnnotation.CreatedBy, new CreatedByAnnotation());
        attrAnnotations.put(SpringAnnotation.LastModifiedDate, new LastModifiedDateAnnotation());
        attrAnnotations.put(SpringAnnotation.LastModifiedBy, new LastModifiedByAnnotation());

        attrAnnotations.put(JpaAttributeAnnotation.Temporal, new TemporalAnnotation(project));
        attrAnnotations.put(JpaAttributeAnnotation.TimeZoneStorage, new TimeZoneStorageAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.TimeZoneColumn, new TimeZoneColumnAnnotation());

        attrAnnotations.put(JpaAttributeAnnotation.Version, new VersionAnnotation());
        attrAnnotations.put(JpaAttributeAnnotation.Id, new IdAnnotation());
    }

    /**
     * Requires AnnotationHelper to be registered as a project-level service. The platform then
     * creates one instance per project and passes the Project to the constructor.
     */
    public static AnnotationHelper getInstance(Project project) {
        return project.getService(AnnotationHelper.class);
    }

    /**
     * User-data slot on the Project holding the filtered map from getAttrAnnotations, so each
     * project has its own cached copy.
     */
    private static final Key<CachedValue<Map<String, Annotation>>> KEY = Key.create("com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper#getAttrAnnotations");

    public static String formatAnnotation(String annotation, Object...paramsNameValueNameValue) {
        if (paramsNameValueNameValue.length == 0) {
            return String.format("@%s", annotation);
        }

        StringBuilder params = new StringBuilder();

        // Steps by two so i is always a name and i + 1 its value.
        for (int i = 0; i < paramsNameValueNameValue.length; i += 2) {
            // A separator goes before every pair except the first.
            if (params.length() != 0) {
                params.append(", ");
            }

            params.append(paramsNameValueNameValue[i]).append(" = ").append(paramsNameValueNameValue[i + 1]);
        }

        return String.format("@%s(%s)", annotation, params);
    }

	/**
	 * Convenience for callers holding a PSI element: resolves its project and returns the same
	 * cached map.
	 */
	public static Map<String, Annotation> getAttrAnnotations(PsiElement psiElement) {
        return getAttrAnnotations(psiElement.getProject());
	}

    public static Map<String, Annotation> getAttrAnnotations(Project project) {
        return getInstance(project).getAttrAnnotations();
    }

    /**
     * Returns the unfiltered registry, with constraint handlers included whatever libraries are
     * present. It is rebuilt on every call rather than cached.
     */
    public static Map<String, Annotation> collectAnnotations(Project project) {
        return getInstance(project).collectAnnotations();
    }

	/**
	 * Filtered, cached view of the registry. The provider below runs only when no valid cached
	 * value exists for KEY, so repeated calls return the same map instance until libraries change.
	 */
	public Map<String, Annotation> getAttrAnnotations() {
		CachedValuesManager cachedValuesManager = CachedValuesManager.getManager(project);

		// The final false is trackValue, so only the dependency given in the Result decides when
		// the value goes stale.
		return cachedValuesManager.getCachedValue(project, KEY, () -> {
			Map<String, Annotation> attrAnnotations = collectAnnotations();

            // A null module makes the availability check cover the whole project.
            Map<ValidationLibrary, Boolean> validationLibraryInfo = loadValidationLibraryInfo(project, null);

			// Wrapped unmodifiable because the same instance is handed to every caller while
			// cached.
			Map<String, Annotation> actualAnnotations = Collections.unmodifiableMap(EntryStream.of(attrAnnotations)
                    .filterValues(annotation -> {
                        // Only constraint handlers are filtered; every other handler is always
                        // kept.
                        if (!(annotation instanceof AbstractConstraintAnnotation)) {
                            return true;
                        }

                        // The FQN is resolved without a module, matching the project-wide library
                        // check above.
                        String annotationFqn = annotation.getFqn(project, null);

                        for (Map.Entry<ValidationLibrary, Boolean> entry : validationLibraryInfo.entrySet()) {
                            Collection<String> validationLibBasePackages = entry.getKey().getBasePackages();

                            // Keeps the handler when some library marked available has a base
                            // package that is a string prefix of its FQN. Boolean.TRUE.equals also
                            // treats a null availability as false.
                            if (Boolean.TRUE.equals(entry.getValue()) && validationLibBasePackages.stream()
                                                                .anyMatch(pack -> StringUtil.startsWith(annotationFqn, pack))) {
                                return true;
                            }
                        }

                        // No available library claims this constraint, so it is left out of the
                        // result.
                        return false;
                    })
                    .toCustomMap(LinkedHashMap::new));

			// Depends on the library modification tracker, so adding or removing a validation
			// library recomputes the filtered map on the next call.
			return CachedValueProvider.Result.create(actualAnnotations, LibraryModificationTracker.getInstance(project));
		}, false);
	}

    @NotNull
    public Map<String, Annotation> collectAnnotations() {
        // Keys are each descriptor's toString(). Two descriptors with the same string form make
        // the merge function throw IllegalStateException instead of silently keeping one. The
        // LinkedHashMap supplier preserves registration order.
        return StreamEx.of(attrAnnotations.entrySet())
                .collect(Collectors.toMap(
                        entry -> entry.getKey().toString(),
                        Map.Entry::getValue,
                        (u, v) -> {
                            throw new IllegalStateException(String.format("Duplicate key %s", u));
                        },
                        LinkedHashMap::new
                ));
    }

    /**
     * Checks for each validation library whether its class is available
     * in the libraries of the given module or project.
     *
     * @param project project to check
     * @param module module to check, may be null
     * @return map of validation library to its availability
     */
    public static Map<ValidationLibrary, Boolean> loadValidationLibraryInfo(Project project, @Nullable Module module) {
        // Every ValidationLibrary entry gets exactly one Boolean. Collectors.toMap gives no order
        // guarantee, which is fine because getAttrAnnotations only asks whether any entry matches.
        return ValidationLibrary.getEntries().stream().collect(
                Collectors.toMap(Function.identity(), library ->
                        HProjectUtils.isClassAvailableInLibraries(project, module, library.getFqn())
                )
        );
    }

    /**
     * Checks only whether the FQN lies under some library's base packages. Unlike the filter in
     * getAttrAnnotations, it ignores whether that library is actually available.
     */
    public static boolean isValidationAnnotation(String annotationFqn) {
        return ValidationLibrary.getEntries().stream()
                .flatMap(validationLibrary -> validationLibrary.getBasePackages().stream())
                .anyMatch(annotationFqn::startsWith);
    }

	/**
	 * True only for attributes whose mapping type is ASSOCIATION; every other mapping type returns
	 * false.
	 */
	public static boolean isEntity(EntityAttribute attribute) {
		EntityAttribute.MappingType mappingType = attribute.getMappingType();
		return mappingType == EntityAttribute.MappingType.ASSOCIATION;
	}

	/**
	 * Surrounds the text with double quotes without escaping quotes inside it. For example,
	 * wrap("id") gives "id" quoted, ready to pass as a string value to formatAnnotation.
	 */
	public static String wrap(String s) {
        return "\"" + s + "\"";
    }
}
